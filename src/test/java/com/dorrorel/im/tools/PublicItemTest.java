package com.dorrorel.im.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicItemTest {

    @Test
    public void typeLabelsAndCodesMapBothWays() {
        assertEquals("entj", PublicItem.remarkToCode("外刚内柔的陆军元帅型"));
        assertEquals("外刚内柔的陆军元帅型", PublicItem.codeToRemark("ENTJ"));
        assertEquals("外刚内柔的陆军元帅型", PublicItem.codeToRemark("entj"));
    }

    @Test
    public void unknownLabelsFallBackToEmptyOrPlaceholder() {
        assertEquals("", PublicItem.remarkToCode("nobody"));
        assertEquals("", PublicItem.codeToRemark("XXXX"));
        assertEquals(0, PublicItem.strToIndex(PublicItem.age2, "60后"));
        assertEquals(3, PublicItem.strToIndex(PublicItem.age2, "85后"));
        assertEquals(2, PublicItem.strToIndex(PublicItem.sex2, "FAMALE"));
    }
}
