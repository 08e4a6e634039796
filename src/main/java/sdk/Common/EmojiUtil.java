package sdk.Common;

public class EmojiUtil {
	//pictographs and emoticons above the basic plane, the symbol and dingbat blocks,
	//the joiner and selector that build emoji sequences, and lone surrogates
	private static boolean isEmoji(int codePoint){
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
			|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
			|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
			|| codePoint == 0x200D || codePoint == 0xFE0F
			|| Character.getType(codePoint) == Character.SURROGATE ;
	}

	public static boolean containsEmoji(String text){
		return text.codePoints().anyMatch(EmojiUtil::isEmoji);
	}

	public static String filterEmoji(String text){
		StringBuilder sb = new StringBuilder();
		text.codePoints().filter(c -> !isEmoji(c)).forEach(sb::appendCodePoint);
		return sb.toString();
	}
}
