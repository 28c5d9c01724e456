/*
 * Pairs a player's info with a public score that starts at zero and is changed directly by
 * callers.
 */
package com.zr.minecraft.breaker;

import com.zr.minecraft.breaker.messages.PlayerInfo;

public class PlayerBattleScoreInfo {
	public int score;
	public PlayerInfo playerInfo;
	
	
	public PlayerBattleScoreInfo(PlayerInfo playerInfo) {
		this.playerInfo = playerInfo;
	}

}
