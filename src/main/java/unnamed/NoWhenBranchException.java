package unnamed;

/** Thrown for a value that a switch does not cover. */
public class NoWhenBranchException extends RuntimeException {
}
