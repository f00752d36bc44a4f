/*
 * Declares five plain constants, with no fields or methods.
 */
package com.norvolin.callscreen.util;

public enum Act {
    RIGHT_TO_LEFT, LEFT_TO_RIGHT, BOTTOM_TO_TOP, TOP_TO_BOTTOM, NONE
}
