package jp.co.velralio.advop.banner;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own ViewAnimator run. Robolectric's shadow of it keeps the shown child apart from
 * the field that ViewSwitcher.getNextView reads, so TextSwitcher.setText would write the text into
 * the hidden child.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
