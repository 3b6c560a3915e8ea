package unnamed;

/**
 * Exception Not Found
 */
public final class NotFoundException extends RalbezoException {
}
