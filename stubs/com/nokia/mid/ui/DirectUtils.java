package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for Nokia's UI API, which no registry serves: hands out a DirectGraphics that draws on
 * a plain MIDP Graphics.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            // Pixels inside the polygon by the even-odd rule get the colour, the rest stay
            // transparent; drawRGB then blends the box over what is already drawn.
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    minX = Math.min(minX, xPoints[i] + xOffset);
                    maxX = Math.max(maxX, xPoints[i] + xOffset);
                    minY = Math.min(minY, yPoints[i] + yOffset);
                    maxY = Math.max(maxY, yPoints[i] + yOffset);
                }
                int w = maxX - minX, h = maxY - minY;
                if (nPoints < 3 || w <= 0 || h <= 0) {
                    return;
                }
                int[] argb = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        if (inside(xPoints, xOffset, yPoints, yOffset, nPoints, minX + x + 0.5, minY + y + 0.5)) {
                            argb[y * w + x] = argbColor;
                        }
                    }
                }
                g.drawRGB(argb, 0, w, minX, minY, w, h, true);
            }
        };
    }

    private static boolean inside(int[] xs, int xOffset, int[] ys, int yOffset, int n, double px, double py) {
        boolean in = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xs[i] + xOffset, yi = ys[i] + yOffset;
            double xj = xs[j] + xOffset, yj = ys[j] + yOffset;
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }
}
