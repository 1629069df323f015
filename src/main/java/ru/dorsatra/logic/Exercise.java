/*
 * Mutable record for one exercise. The constructor never sets directory or isAnswerVisible, so
 * they start as null and false.
 */
package ru.dorsatra.logic;

public class Exercise {
	public String name, description, directory, filename;
	public int indexInFile;
	public boolean isSolved, isAnswerVisible, isFavorited;
	
	public Exercise(String name, String description, String filename, int indexInFile, boolean isSolved, boolean isFavorited){
		this.name = name;
		this.description = description;
		this.filename = filename;
		this.indexInFile = indexInFile;
		this.isSolved = isSolved;
		this.isFavorited = isFavorited;
	}
	
}
