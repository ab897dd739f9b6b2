package content;

/**
 * The file access a content fetcher shares with every other one (ContentFetcher.defaultInstance).
 */
public final class FileService {
}
