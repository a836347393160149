package com.quarodex.imaging.testing.utils;

import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tasman.bars.ReadOptions;

/**
 * Non-modal dialog that edits the scan interval of the read options, writing it back as soon as
 * it changes, so there is no OK step.
 */
class SettingsDialog extends JDialog
{
    private ReadOptions options;

    public SettingsDialog(JFrame parent, ReadOptions readOptions)
    {
        super(parent, "Settings", false);
        options = readOptions;
        setResizable(false);
        final Container container = getContentPane();
        container.setLayout(new GridLayout(0, 2));
        container.add(new JLabel("Scan interval (pixels):"));
        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(options.scanInterval, 1, 100, 1));
        container.add(spinner);
        spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                options.scanInterval = ((Integer) spinner.getValue()).intValue();
            }
        }
        );
        pack();
        setLocation(100, 100);
    }
}
