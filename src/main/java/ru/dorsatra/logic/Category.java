/*
 * Holds a category's name, counts and purchase limit; available is how many exercises are open,
 * and a negative value means unlocked.
 */
package ru.dorsatra.logic;

public class Category {
	public String name, description, directory;
	public int solved;
	private int total, available;
	
	public Category(String name, String description, String directory, int solved, int total, int available){
		this.name = name;
		this.description = description;
		this.directory = directory;
		this.solved = solved;
		this.total = total;
		this.available = available;
	}
	
	public int getAvailable() {
		// For example, total 30 and available 10 returns 10; after setUnlocked (-1), or with a
		// value above 30, it returns 30.
		if ((available >= 0) && (available <= total))
			return available;
		return total;
	}
	
	public void addTotal(int value) {
		// An open limit equal to the total grows along with it, so a fully open category stays
		// fully open.
		if (available == total)
			available += value;
		total += value;
	}
	
	public boolean isLimited() {
		return getAvailable() < total;
	}
	
	public void setUnlocked() {
		available = -1;
	}
	
}
