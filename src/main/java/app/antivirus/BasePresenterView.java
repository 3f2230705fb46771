package app.antivirus;

/**
 * Marks a presenter in the contracts.
 */
public interface BasePresenterView {
}
