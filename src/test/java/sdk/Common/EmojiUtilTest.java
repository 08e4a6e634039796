package sdk.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmojiUtilTest {

	@Test
	public void emojiAreFoundAndFilteredButTextIsKept() {
		String text = "Hi, 你好 123 \uD840\uDC00"; // a CJK extension B character is a surrogate pair too
		assertFalse(EmojiUtil.containsEmoji(text));
		assertEquals(text, EmojiUtil.filterEmoji(text));

		assertTrue(EmojiUtil.containsEmoji("a\uD83D\uDE00")); // grinning face
		assertTrue(EmojiUtil.containsEmoji("\u2600")); // sun symbol
		assertEquals("你好!", EmojiUtil.filterEmoji("你\u2764\uFE0F好\uD83D\uDC4D\uD83C\uDFFB!")); // heart, thumbs up with skin tone
		assertEquals("ab", EmojiUtil.filterEmoji("a\uD83Db")); // a lone surrogate
	}
}
