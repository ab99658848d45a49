/* Stand-in for the Cauly ad SDK's ad animation styles (not served). */
package com.fsn.cauly.Y;

public enum au {
    LeftSlide, RightSlide, TopSlide, BottomSlide, FadeIn, Circle
}
