/*
 * Answers the game-boost callback by starting GameBoostActivity with the stored context, passing
 * the aboveThree flag through unchanged.
 */
package app.antivirus;

import android.content.Context;

import com.bs.gameboost.activity.GameBoostActivity;

public class GameBoostLauncher implements GameBoostListener {

    private final Context context;

    public GameBoostLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void setGameBoost(boolean aboveThree)
    {
        GameBoostActivity.start(context,aboveThree);
    }
}
