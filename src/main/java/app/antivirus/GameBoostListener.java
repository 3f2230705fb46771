/*
 * Callback a caller uses to open game boost, passing aboveThree through as the screen's flag.
 */
package app.antivirus;

/**
 * Opens game boost.
 */
public interface GameBoostListener {

    void setGameBoost(boolean aboveThree);
}
