/*
 * Stand-in for the UC (九游) game SDK, which is not served: a sign-in and billing service. It
 * delivers its events by number to the receiver's @Subscribe methods, as the SDK does.
 */
package cn.gundam.sdk.shell.open;

public class ParamInfo {

    private int mGameId;
    private UCOrientation mOrientation;

    public void setGameId(int gameId) {
        mGameId = gameId;
    }

    public int getGameId() {
        return mGameId;
    }

    public void setOrientation(UCOrientation orientation) {
        mOrientation = orientation;
    }
}
