/*
 * Draws strings of decimal digits from a bitmap font texture whose glyphs 0 to 9 sit side by side
 * in one row, each charWidth x charHeight. The constructor works out the source x of each digit
 * and the scaled on-screen glyph size. blitDigits then walks the string, copies one glyph per
 * digit to the FrameBuffer and steps right by the scaled width.
 */
package com.zr.graphics;

import android.graphics.Point;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;

public class TextBlitter 
{
	private Texture 	_fontTexture;
	private Point[]		_characterPositions;
	private int			_srcW;
	private int			_srcH;
	private int			_dstW;
	private int			_dstH;
	
	public TextBlitter(Texture fontTexture, int charWidth, int charHeight, float scale)
	{
		_fontTexture		= fontTexture;
		_srcW				= charWidth;
		_srcH				= charHeight;
		// The scaled size is truncated to int: a glyph 16 wide gives 24 at scale 1.5 and 20 at
		// scale 1.3.
		_dstW				= (int)(charWidth * scale);
		_dstH				= (int)(charHeight * scale);
		
		_characterPositions = new Point[10];
		
		for(int i=0; i < 10; i++) //0-9
		{
			_characterPositions[i]	= new Point();
			_characterPositions[i].y= 0;
			// Glyph i starts at i * charWidth in row 0; with charWidth 16, '7' starts at x 112.
			_characterPositions[i].x= i * _srcW;
		}
	}
	
	public void blitDigits(String digits, int posX, int posY, FrameBuffer frameBuffer)
	{
		int currentPrintingX	= posX;
		
		// Every character moves the pen by _dstW, non-digits too, which draw nothing and leave a
		// gap: "1a2" with _dstW 24 draws at posX and posX + 48.
		for(int i=0 ; i < digits.length(); i++)
		{
			switch(digits.charAt(i))
			{
				case '0':
					frameBuffer.blit(_fontTexture, _characterPositions[0].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '1':
					frameBuffer.blit(_fontTexture, _characterPositions[1].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '2':
					frameBuffer.blit(_fontTexture, _characterPositions[2].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '3':
					frameBuffer.blit(_fontTexture, _characterPositions[3].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '4':
					frameBuffer.blit(_fontTexture, _characterPositions[4].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '5':
					frameBuffer.blit(_fontTexture, _characterPositions[5].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '6':
					frameBuffer.blit(_fontTexture, _characterPositions[6].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '7':
					frameBuffer.blit(_fontTexture, _characterPositions[7].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '8':
					frameBuffer.blit(_fontTexture, _characterPositions[8].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				case '9':
					frameBuffer.blit(_fontTexture, _characterPositions[9].x, 0, currentPrintingX, posY, _srcW, _srcH, _dstW, _dstH, 15, false);
					break;
					
				default:
					break;
			}
			
			currentPrintingX	+= _dstW;
		}
	}
	
	/**
	 * Horizontal step per character; a string of n characters spans n times this value.
	 */
	public int getTextSpacing()
	{
		return _dstW;
	}
}
