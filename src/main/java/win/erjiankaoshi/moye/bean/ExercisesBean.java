/*
 * Holds one row of any of the three question tables, filled and written by ExercisesDao and its
 * subclasses.
 */
package win.erjiankaoshi.moye.bean;

/**
 * 一道练习题：EXERCISES、EXERCISESZHENTI、EXERCISESZHENTIMONI 表中的一行
 */
public class ExercisesBean {

	private Long id;
	private String question;
	/**
	 * Null when the column is NULL; ExerciseListActivity sets 1 for collected and 0 for
	 * uncollected.
	 */
	private Long fav;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public Long getFav() {
		return fav;
	}

	public void setFav(Long fav) {
		this.fav = fav;
	}
}
