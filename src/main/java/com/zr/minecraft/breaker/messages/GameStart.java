/*
 * Has no fields, so only its type conveys anything when sent.
 */
package com.zr.minecraft.breaker.messages;

public class GameStart {
	
}
