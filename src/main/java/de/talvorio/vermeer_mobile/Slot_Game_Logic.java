/*
 * Holds the state of a three-reel slot machine and works out one spin at a time. The caller sets
 * coins, bet, maximum bet, jackpot and the free-spin flag, calls getSpinResults, then reads the
 * outcome through getters that return numbers as strings. Each reel shows a symbol from 1 to 7.
 * Any 7 pays by the number of sevens; otherwise three equal symbols pay coins, XP boosts or gold,
 * and a losing paid spin feeds the jackpot.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;

public class Slot_Game_Logic {

	private int lines;
	private int myCoins;
	private int bet;
	private int maxBet;
	private int jackpot;
	private int prize;
	private int winTotal;
	private int winTotalBoosts;
	private int winTotalGold;
	
	private boolean hasWon;
	private boolean hasWonXP;
	private boolean hasWonGold;
	
	private boolean isFeeSpin;
	
	private Context context;
	ActivitySlot main; 
	
	private int[] slots; // 3 slots
	
	public Slot_Game_Logic(){
		lines = 1;
		prize = 0;
		winTotal	 = 0;
		winTotalBoosts	 = 0;
		winTotalGold	 = 0;
		hasWon = false;
		hasWonXP = false;
		hasWonGold = false;
		isFeeSpin = false;
		slots = new int[] {1, 1, 1};
	}
	

	public int getRandomInt(){
        int range = 7; // 1..7
        // Math.random() lies in [0,1), so scaling by 7, truncating and adding 1 gives 1..7, each
        // with equal chance.
        int random = (int) (Math.random() * range) + 1;

        return random;
	}
	
	public int getPosition(int reel){
		 
		int pos = (this.slots[reel] + 5); // 1..7 -> 6..12
		        
		return pos;
	}
	
	public void getSpinResults(){
		this.hasWonXP = false;
		this.hasWonGold = false;
		// Paid spins are clamped to maxBet and charged. Free spins charge nothing and pay as if
		// 2000 were staked, while bet keeps the caller's value.
		int actualBet = this.bet;
		
		if(!isFeeSpin){
			if(actualBet > maxBet)
				actualBet = maxBet;
		}
		
		this.bet = actualBet;
		
		if(!isFeeSpin)
			myCoins -= actualBet;
		else
			actualBet = 2000;
		
		prize = 0;
						
		for(int u = 0; u < slots.length; u++){
			slots[u] = getRandomInt();
			
			// A first-drawn 7 on reel 0 is kept only if a second draw is above 2 (5 in 7).
			// Otherwise the reel is redrawn, and a repeat 7 is redrawn once more, which may still
			// give 7. Reels 1 and 2 use thresholds 3 and 4, so sevens get rarer on later reels.
			if((u == 0) && (slots[u] == 7)){
				if(getRandomInt() > 2)
					slots[u] = 7;
				else{
					slots[u] = getRandomInt();
					
					if(slots[u] == 7)
						slots[u] = getRandomInt();
				}
			}
			
			if((u == 1) && (slots[u] == 7)){
				if(getRandomInt() > 3)
					slots[u] = 7;
				else{
					slots[u] = getRandomInt();
					
					if(slots[u] == 7)
						slots[u] = getRandomInt();
				}
			}
			
			if((u == 2) && (slots[u] == 7)){
				if(getRandomInt() > 4)
					slots[u] = 7;
				else{
					slots[u] = getRandomInt();
					
					if(slots[u] == 7)
						slots[u] = getRandomInt();
				}
			}
			
			// Symbols 2 and 5 on reels 0 and 1 are kept with chance 4 in 7, else redrawn once. The
			// 7 check has already run at this point, so this redraw can land on 7 without being
			// filtered.
			if((u == 0) && (slots[u] == 2)){ //XP
				if(getRandomInt() > 3)
					slots[u] = 2;
				else{
					slots[u] = getRandomInt();
				}
			}
			
			if((u == 1) && (slots[u] == 2)){ //XP
				if(getRandomInt() > 3)
					slots[u] = 2;
				else{
					slots[u] = getRandomInt();
				}
			}
			
			if((u == 0) && (slots[u] == 5)){ //Gold
				if(getRandomInt() > 3)
					slots[u] = 5;
				else{
					slots[u] = getRandomInt();
				}
			}
			
			if((u == 1) && (slots[u] == 5)){ //Gold
				if(getRandomInt() > 3)
					slots[u] = 5;
				else{
					slots[u] = getRandomInt();
				}
			}		
					
		}
				
		// Sevens take priority over three of a kind. With actualBet 1000, two sevens pay 6000, and
		// three sevens pay the whole jackpot and reset it to 0. hasWon is only ever set to true
		// here; setHasWon is the only way to clear it.
		if(slots[0] == 7 || slots[1] == 7  || slots[2] == 7){
			this.hasWon = true;
						
			int sevenscount = 0;
			
			for(int value : slots){
		      if(value == 7) sevenscount++;
		    }
			
			switch(sevenscount){
				case 1: 
					this.prize = actualBet * 3;
					break;
					
				case 2: 
					this.prize = actualBet * 6;
					break;
					
				case 3: 
					this.prize = this.jackpot;
					this.jackpot = 0;
					break;
			}
			
			this.myCoins += this.prize;
			this.winTotal += this.prize;
		}
		else if(slots[0] == slots[1] && slots[1] == slots[2]){
			this.hasWon = true;
			
			
			switch(slots[0]){
				case 1: 
					this.prize = actualBet * 2;
					this.myCoins += this.prize;
					this.winTotal += this.prize;
					break;
					
				case 2:
					
					// The integer division happens before Math.round. A bet of 1000 therefore
					// gives 2 XP boosts, and a bet of 200 gives 0, which is raised to 1; no coins
					// are added.
					this.prize = Math.round(actualBet / 500);
					
					if(this.prize < 1){
						this.prize = 1;
					}
					
					if(this.prize > 3){
						this.prize = 3;
					}
					
					this.hasWonXP = true;
					this.winTotalBoosts += this.prize;
					break;
					
				case 3: 
					this.prize = actualBet * 5;
					this.myCoins += this.prize;
					this.winTotal += this.prize;
					break;
					
				case 4: 
					this.prize = actualBet * 7;
					this.myCoins += this.prize;
					this.winTotal += this.prize;
					break;
					
				case 5: 
					this.hasWonGold = true;
					// Uses the same rounding as the XP case, clamped to 2..5 gold and added to
					// winTotalGold instead of coins.
					this.prize = Math.round(actualBet / 500);
					
					if(this.prize < 2){
						this.prize = 2;
					}
					
					if(this.prize > 5){
						this.prize = 5;
					}
					
					this.winTotalGold += this.prize;
					break;
					
				case 6: 
					this.prize = actualBet * 10;
					this.myCoins += this.prize;
					this.winTotal += this.prize;
					break;
			}
		}
		else{		   
			if(!isFeeSpin){
				// Only a losing paid spin grows the jackpot, by a tenth of the bet rounded down; a
				// bet of 1000 adds 100.
				this.jackpot += Math.round(actualBet/10);
			}
		}
	}
	
	public void setMyCoins(int myCoins){
		this.myCoins = myCoins;
	}
	
	public void setBet(int actualBet){
		this.bet = actualBet;
	}
	
	public void setMaxBet(int maxBet){
		this.maxBet = maxBet;
	}
	
	public void setWinTotal(int winTotal){
		this.winTotal = winTotal;
	}
	
	public void setJackpot(int jackpot){
		this.jackpot = jackpot;
	}
	
	public void setLines(int lines){
		this.lines = lines;
	}
	
	/**
	 * Adds 200 while the bet is under 10000, then caps it at maxBet.
	 */
	public void betUp(){
		if(this.bet < 10000){
			bet += 200;
		}
		
		if(bet > maxBet){
			bet = maxBet;
		}
	}
	
	public void betDown(){
		if(this.bet > 200)
			this.bet -= 200;
	}
	
	public void setHasWon(boolean res){
		this.hasWon = res;
	}
	
	public void isFreeSpin(boolean res){
		this.isFeeSpin = res;
	}
	
	public void setPrize(int prize){
		this.prize = prize;
	}
	
	public String getMyCoins(){
		return Integer.toString(this.myCoins);
	}
	
	public String getLines(){
		return Integer.toString(this.lines);
	}
	
	public String getBet(){
		return Integer.toString(this.bet);
	}
	
	public String getJackpot(){
		return Integer.toString(this.jackpot);
	}
	
	public String getWinTotal(){
		return Integer.toString(this.winTotal);
	}
	
	public boolean getHasWon(){
		return this.hasWon;
	}
	
	public boolean getHasWonXP(){
		return this.hasWonXP;
	}
	
	public boolean getHasWonGold(){
		return this.hasWonGold;
	}
	
	public String getPrize(){
		return Integer.toString(this.prize);
	}
	
}
