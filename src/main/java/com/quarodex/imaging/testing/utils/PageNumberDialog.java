/*
 * Lets the user pick a page with a slider running from 1 to a page count, echoed in a read-only
 * field. The dialog is modal, so a caller calls set with the page count, then setVisible(true),
 * which blocks until the dialog closes, and then reads getPage. The chosen page is kept between
 * uses.
 */
package com.quarodex.imaging.testing.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PageNumberDialog extends JDialog {
    private int page;
    private JLabel lastPage;
    private JSlider slider;
    private JTextField pageField;

    PageNumberDialog(JFrame parent)
    {
        super(parent, "Page Number Selection", true);
        setResizable(false);
        Container container = getContentPane();
        container.setLayout(new BorderLayout(5, 5));
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.setLayout(new BorderLayout(5, 5));
        container.add(mainPanel, BorderLayout.CENTER);
        JPanel pagePanel = new JPanel();
        pagePanel.setLayout(new FlowLayout());
        pagePanel.add(new JLabel("page:"));
        pagePanel.add(pageField = new JTextField("1", 3));
        pageField.setEditable(false);
        pageField.setHorizontalAlignment(JTextField.CENTER);
        mainPanel.add(pagePanel, BorderLayout.NORTH);
        // The slider starts at 1 to 2 with value 1 until set supplies the real count.
        slider = new JSlider(1, 2, 1);
        page = slider.getValue();
        slider.setMinimum(1);
        slider.setMaximum(2);
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                JSlider source = (JSlider) e.getSource();
                // page follows every slider move, so getPage returns the last position shown.
                page = source.getValue();
                pageField.setText("" + page);
            }
        }
        );
        mainPanel.add(slider, BorderLayout.CENTER);
        mainPanel.add(new JLabel("1"), BorderLayout.WEST);
        mainPanel.add(lastPage = new JLabel("2"), BorderLayout.EAST);
        JTextArea infoArea = new JTextArea(
		        "Multi-page document.\nSpecify the page to be opened.");
        // A fresh label's background is copied so the text area blends in with the labels.
        Color backgroundColor = new JLabel(" ").getBackground();
        infoArea.setBackground(backgroundColor);
        infoArea.setEditable(false);
        mainPanel.add(infoArea, BorderLayout.SOUTH);
        pack();
        setLocation(100, 100);
    }

    int getPage()
    {
        return page;
    }

    void set(int numPages)
    {
        // A page kept from earlier that exceeds the new count goes back to 1: with 5 chosen before
        // and 3 pages now, page becomes 1; with 8 pages it stays 5. The value is reset before the
        // maximum is lowered, as the slider would otherwise clamp it to the new maximum.
        if (page > numPages)
        {
            slider.setValue(1); //restore page to 1 and slider at min
            page = 1;
        }
        slider.setMaximum(numPages);
        pageField.setText("" + page);
        lastPage.setText("" + numPages);
    }
}
