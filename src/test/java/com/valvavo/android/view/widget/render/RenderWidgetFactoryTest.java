package com.valvavo.android.view.widget.render;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which widgets of a server page the render screens draw. */
@RunWith(RobolectricTestRunner.class)
public class RenderWidgetFactoryTest {

    @Test
    public void onlyKnownUnblockedWidgetsForThisAppVersionAreDrawn() {
        assertTrue(RenderWidgetFactory.isValidWidget(3, "deals", 100));
        assertFalse(RenderWidgetFactory.isValidWidget(12, "", 100));          // blocked type
        assertFalse(RenderWidgetFactory.isValidWidget(29, "", 100));          // unknown type
        assertTrue(RenderWidgetFactory.isValidWidget(16, "style-p-1", 100));  // product widget needs a product sku
        assertFalse(RenderWidgetFactory.isValidWidget(16, "style-1", 100));
        assertFalse(RenderWidgetFactory.isValidWidget(3, "grid-v90", 100));   // made for an older app version
        assertTrue(RenderWidgetFactory.isValidWidget(3, "grid-v120", 100));
    }
}
