package shared.util.text.outline;

public class StringBuilders {
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }
}
