// Replacement for com.daasuu:EasingInterpolator, which is not served: the easing ShineButton uses.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
