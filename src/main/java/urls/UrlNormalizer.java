package urls;

public final class UrlNormalizer {
    /** Trims the URL and adds https:// when it has no scheme. */
    public static String normalize(String url) {
        String trimmed = url.trim();
        return trimmed.contains("://") ? trimmed : "https://" + trimmed;
    }
}
