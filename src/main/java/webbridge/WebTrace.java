package webbridge;

public final class WebTrace {
    public static int level = 1;
}
