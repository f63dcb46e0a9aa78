package unnamed;

public final class StringExtensions {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
