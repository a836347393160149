/*
 * Builds a non-modal dialog of four check boxes, each tied to one key in the xOptions properties
 * of the ReadOptions passed in. Each box starts checked only when its key holds exactly "true", so
 * a missing key or any other value leaves it clear. Changing a box writes "true" or "false" to its
 * key at once, so code holding that ReadOptions sees the new setting without any confirm step.
 */
package com.quarodex.imaging.testing.utils;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;

import tasman.bars.ReadOptions;

class ExtraDialog extends JDialog
{
    /**
     * The caller's object itself, so every change made here is visible to the caller.
     */
    private ReadOptions options;

    public ExtraDialog(JFrame parent, ReadOptions readOptions)
    {
        super(parent, "Extra Options", false);
        options = readOptions;
        setResizable(false);
        final Container container = getContentPane();
        // Zero rows with one column stacks the boxes vertically, one per row, however many are
        // added.
        container.setLayout(new GridLayout(0, 1));
        JCheckBox cb = new JCheckBox("read Code 39 with no guard characters.",
                                     options.xOptions.getProperty("code39NoGuard", "false").equals("true"));
        container.add(cb);
        // cb is reused for each box, so each listener is added right after its own box is made and
        // writes only that box's key.
        cb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                options.xOptions.setProperty("code39NoGuard",
                                             e.getStateChange() == ItemEvent.SELECTED ? "true" : "false");
            }
        }
        );
        cb = new JCheckBox("Code 39 with no guards - first & final char not $/+%.",
                           options.xOptions.getProperty("code39NoGuardFFNX", "false").equals("true"));
        container.add(cb);
        cb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                options.xOptions.setProperty("code39NoGuardFFNX",
                                             e.getStateChange() == ItemEvent.SELECTED ? "true" : "false");
            }
        }
        );
        cb = new JCheckBox("Small quiet zone (1/2 normal).",
                           options.xOptions.getProperty("smallQuietZone", "false").equals("true"));
        container.add(cb);
        cb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                options.xOptions.setProperty("smallQuietZone",
                                             e.getStateChange() == ItemEvent.SELECTED ? "true" : "false");
            }
        }
        );
        cb = new JCheckBox("Tiny quiet zone (1/3 normal).",
                           options.xOptions.getProperty("tinyQuietZone", "false").equals("true"));
        container.add(cb);
        cb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                options.xOptions.setProperty("tinyQuietZone",
                                             e.getStateChange() == ItemEvent.SELECTED ? "true" : "false");
            }
        }
        );
        // pack sizes the dialog to its boxes before it is placed at a fixed screen position.
        pack();
        setLocation(100, 100);
    }
}
