package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's UI API, which no registry serves: the one drawing call the game makes.
 */
public interface DirectGraphics {

    /**
     * Fills the polygon whose corners are (xPoints[i] + xOffset, yPoints[i] + yOffset) in an ARGB
     * colour, alpha included.
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
