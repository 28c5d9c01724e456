// Stand-in for Google Play Games' LeaderboardsClient (game service, not rebuilt): nothing is sent;
// each submitted score is kept in SUBMITTED, in order, for a run or test to read.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardsClient {
    public record Score(String leaderboardId, long score) {
    }

    public static final List<Score> SUBMITTED = Collections.synchronizedList(new ArrayList<>());

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        SUBMITTED.add(new Score(leaderboardId, score));
    }
}
