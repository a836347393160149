/*
 * Shows an image in a label at a chosen scale and draws over it, in red, the start and end edges
 * of each detected barcode and of its supplemental, with the decoded text centred in the barcode's
 * box, then an optional overlay image on top. Image-space values are multiplied by scale for
 * drawing, and mouse positions are divided by it, so the coordinate label reports image pixels.
 * setBars and the bar-drawing step in paint both synchronize on the panel, so bars can be set from
 * another thread. Dragging paints white straight into the image itself.
 */
package com.quarodex.imaging.testing.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JLabel;

import tasman.bars.BarCode;

class BarPanel extends JLabel
{
    /**
     * Written by setImage and by dragging; read by paint and changeScale.
     */
    Image image = null;
    private BarCode[] bars = null;
    private Object reserved;
    /**
     * Text the coordinate label had at construction, put back when the mouse leaves the panel.
     */
    String version;
    /**
     * Display factor: 1.0 shows image pixels one to one, 2.0 doubles them.
     */
    double scale;
    /**
     * Always rebuilt together with scale, so the drawn image and overlay line up with the edges
     * drawn from scaled coordinates.
     */
    private AffineTransform affineTransform;

    /**
     * reserved may be a HashMap whose "overlay" entry is a BufferedImage
     * drawn over the image.
     */
    BarPanel(JLabel coordsLab, Object reserved)
    {
        version = coordsLab.getText();
        scale = 1.0;
        affineTransform = AffineTransform.getScaleInstance(scale, scale);
        this.reserved = reserved;
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e)
            {
                // Screen position divided by scale gives the image pixel; at scale 2.0 a mouse x
                // of 101 shows 50.
                coordsLab.setText(((int) (e.getX() / scale)) + "," +
                        ((int) (e.getY() / scale)));
            }

            public void mouseDragged(MouseEvent e)
            {
                int x = e.getX();
                int y = e.getY();
                coordsLab.setText(((int) (x / scale)) + "," +
                        ((int) (y / scale)));
                // Dragging paints a 9x9 square of -1 (opaque white as ARGB) into the image at the
                // mouse position in image coordinates, within the image; only a BufferedImage can
                // be written to.
                if (image instanceof BufferedImage)
                {
                    BufferedImage bi = (BufferedImage) image;
                    int ix = (int) (x / scale);
                    int iy = (int) (y / scale);
                    for (int i = -4; i <= 4; ++i)
                    {
                        for (int j = -4; j <= 4; ++j)
                        {
                            if (ix + i >= 0 && ix + i < bi.getWidth() && iy + j >= 0 && iy + j < bi.getHeight())
                                bi.setRGB(ix + i, iy + j, -1);
                        }
                    }
                    // Only the small area around the painted square, as shown at this scale, is
                    // repainted.
                    int r = (int) Math.ceil(5 * scale);
                    // At scale 2.0, r is 10, so a 20 by 20 screen area is repainted, which covers
                    // the 9 image pixels now spread over 18 screen pixels.
                    repaint(x - r, y - r, 2 * r, 2 * r);
                }
            }
        }
        );
        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e)
            {
                coordsLab.setText(version);
            }
        }
        );
    }

    void changeScale(double newScale)
    {
        scale = newScale;
        affineTransform = AffineTransform.getScaleInstance(scale, scale);
        // Needs the panel to already sit in a container, as getParent() is used without a null
        // check.
        getParent().setBackground(Color.gray);
        if (image != null)
        {
            // The preferred size follows the scaled image so layout gives the panel room for all
            // of it; revalidate makes the layout pick this up.
            setPreferredSize(new Dimension((int) (image.getWidth(null) *
                    scale), (int) (image.getHeight(null) * scale)));
        }
        revalidate();
        repaint();
    }

    public synchronized void setBars(BarCode[] bars)
    {
        this.bars = bars;
    }

    public void paint(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        // The 2-pixel stroke applies to the edge lines drawn below.
        g2d.setStroke(new BasicStroke(2));
        FontMetrics fm = g.getFontMetrics();
        if (image != null)
        {
            // The image is drawn first so detections and overlay land on top of it.
            g2d.drawImage(image, affineTransform, this);
        }
        synchronized (this)
        {
            if (bars != null)
            {
                g.setColor(Color.red);
                for (int i = 0; i < bars.length; ++i)
                {
                    drawDetection(bars[i], fm, g2d);
                    // A supplemental part is drawn as its own detection, with its own edges and
                    // text.
                    if (bars[i].hasSupplemental())
                    {
                        drawDetection(bars[i].getSupplemental(), fm, g2d);
                    }
                }
            }
        }
        // The overlay is drawn last, at the same scale, so it covers both image and detections.
        if (reserved != null && reserved instanceof HashMap)
        {
            if (((HashMap) reserved).get("overlay") != null)
            {
                BufferedImage overLay = (BufferedImage)
                        ((HashMap) reserved).get("overlay");
                g2d.drawImage(overLay, affineTransform, this);
            }
        }
    }

    private void drawDetection(BarCode barCode, FontMetrics fm, Graphics2D g)
    {
        // Edge coordinates are in image pixels and are scaled one endpoint at a time.
        Line2D startEdge = barCode.getBarsStartEdge();
        Line2D endEdge = barCode.getBarsEndEdge();
        g.drawLine((int) (startEdge.getX1() * scale),
                (int) (startEdge.getY1() * scale),
                (int) (startEdge.getX2() * scale),
                (int) (startEdge.getY2() * scale));
        g.drawLine((int) (endEdge.getX1() * scale),
                (int) (endEdge.getY1() * scale),
                (int) (endEdge.getX2() * scale),
                (int) (endEdge.getY2() * scale));
        Rectangle textRect = null;
        // An ArrayIndexOutOfBoundsException while laying out text ends drawing for this barcode;
        // its edges are already drawn by then.
        try {
        // drawText runs twice: the first call only measures and returns the centred text box, the
        // second clears that box and draws the text inside it.
        textRect = drawText(barCode.getString(), fm, g, 
                barCode.getBoundingRect(), null);
        drawText(barCode.getString(), fm, g,
                barCode.getBoundingRect(), textRect);
        } catch (java.lang.ArrayIndexOutOfBoundsException aioobe) {
            //np. clear text if that's all it is
        }
    }

    private Rectangle /* and draw string */drawText(
            String encodation, FontMetrics fm, Graphics2D g,
            Rectangle barRect, Rectangle textRect)
    {
        float x = 0;
        float y = 0;
        // Lines wrap at the box width less 15, in screen pixels: a box 215 wide at scale 0.5 wraps
        // at 100.
        float wrappingWidth = (float) ((barRect.width - 15) * scale);
        if (textRect == null)
        { //calculate only using font info
        }
        else
        {
            // The box is cleared one pixel wider on every side, so the text sits on the background
            // colour.
            g.clearRect(textRect.x - 1, textRect.y - 1,
                        textRect.width + 2, textRect.height + 2);
            x = textRect.x;
            y = textRect.y;
        }
        FontRenderContext frc = g.getFontRenderContext();
        // With returnDelims true, each \r and \n comes back as its own token, so line ends can be
        // counted.
        StringTokenizer st =
                new StringTokenizer(encodation, "\r\n", true);
        String token = "";
        int eols = 0;
        float maxAdvance = 0;
        while (st.hasMoreTokens())
        {
            String lastToken = token;
            token = st.nextToken();
            // A \r\n or \n\r pair counts as one line end; the second of the pair is turned into an
            // empty token so it cannot pair with the next delimiter.
            if (token.equals("\r"))
            {
                if (!lastToken.equals("\n"))
                {
                    ++eols;
                }
                else
                {
                    token = ""; //2nd of detected pair - just ignore
                }
                continue;
            }
            else if (token.equals("\n"))
            {
                if (!lastToken.equals("\r"))
                {
                    ++eols;
                }
                else
                {
                    token = ""; //2nd of detected pair - just ignore
                }
                continue;
            }
            // One line end is already covered by the previous line's descent and leading, so only
            // extra ones add blank lines: in "A\n\nB" eols reaches 2 and B moves down one font
            // height.
            if (eols > 1)
            {
                y += (eols - 1) * fm.getHeight();
            }
            eols = 0; //reset
            AttributedString as = new AttributedString(token);
            AttributedCharacterIterator styledText = as.getIterator();
            LineBreakMeasurer measurer = new LineBreakMeasurer(styledText, frc);
            while (measurer.getPosition() < styledText.getEndIndex())
            {
                // Request next layout.
                TextLayout layout = measurer.nextLayout(wrappingWidth);
                // y moves to the baseline before drawing and past descent and leading after, so in
                // the first pass, which starts at 0, y ends as the total text height.
                y += layout.getAscent();
                if (textRect != null) { //only draw in second pass
                    layout.draw(g, x, y);
                }
                y += layout.getDescent() +
                        layout.getLeading();
                if (layout.getAdvance() > maxAdvance)
                {
                    maxAdvance = layout.getAdvance();
                }
            }
        }
        //approx new boundingRect
        int w = (int) maxAdvance;
        int h = (int) y;
        // The text box is centred in the scaled barcode box: with box x 100, width 200, scale 0.5
        // and text width 60, ix is 50 + (100 - 60) / 2 = 70.
        int ix = (int) (barRect.x * scale +
                (barRect.width * scale - w) / 2);
        int iy = (int) (barRect.y * scale +
                (barRect.height * scale - h) / 2);
        return new Rectangle(ix, iy, w, h);
    }

    public void setImage(Image img)
    {
        if (image != null)
        {
            // The old image is flushed before being replaced, releasing resources it holds.
            image.flush();
        }
        image = img;
        if (image != null)
        {
            setPreferredSize(new Dimension((int) (image.getWidth(null) *
                    scale), (int) (image.getHeight(null) * scale)));
        }
    }

    protected void finalize() throws Throwable
    {
        if (image != null)
        {
            image.flush();
        }
        super.finalize();
    }
}
