package zuo.biao.library.util;

/** Replacement for ZBLibrary's StringUtil: the member the app calls. */
public class StringUtil {

	/** True for null, or a text that is empty once trimmed. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
