/*
 * Holds one row of the COLLECTION table, created by ExerciseListActivity and read and written by
 * CollectionDao.
 */
package com.sharenote.db.personal;

/**
 * 一条收藏：name 为 "zhenti"、"zhentimoni" 或 "exercises"（EXERCISES 表），exercises 为所收藏题目的 id
 */
public class CollectionBean {

	/**
	 * Stays null until insert, when CollectionDao sets it to the new row id.
	 */
	private Long id;
	private String name;
	private Long exercises;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getExercises() {
		return exercises;
	}

	public void setExercises(Long exercises) {
		this.exercises = exercises;
	}
}
