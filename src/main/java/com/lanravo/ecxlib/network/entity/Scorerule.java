package com.lanravo.ecxlib.network.entity;

import java.io.Serializable;

/**
 * Serializable score rule with ten fixed slots. scoreN pairs with levelN. Nothing loops over them,
 * so adding an eleventh pair means adding the fields and accessors by hand.
 */
public class Scorerule implements Serializable {
	private String id;
	private String name;
	/**
	 * An unset slot reads as score 0 and level null. Code reading the slots has to tell that apart
	 * from a real score of 0.
	 */
	private int score1;
	private String level1;
	private int score2;
	private String level2;
	private int score3;
	private String level3;
	private int score4;
	private String level4;
	private int score5;
	private String level5;
	private int score6;
	private String level6;
	private int score7;
	private String level7;
	private int score8;
	private String level8;
	private int score9;
	private String level9;
	private int score10;
	private String level10;
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int num;
	private int showformodify;
	/**
	 * The course id is kept as a String, the same type as Course's id.
	 */
	private String courseid;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the score1
	 */
	public int getScore1() {
		return score1;
	}
	/**
	 * @param score1 the score1 to set
	 */
	public void setScore1(int score1) {
		this.score1 = score1;
	}
	/**
	 * @return the level1
	 */
	public String getLevel1() {
		return level1;
	}
	/**
	 * @param level1 the level1 to set
	 */
	public void setLevel1(String level1) {
		this.level1 = level1;
	}
	/**
	 * @return the score2
	 */
	public int getScore2() {
		return score2;
	}
	/**
	 * @param score2 the score2 to set
	 */
	public void setScore2(int score2) {
		this.score2 = score2;
	}
	/**
	 * @return the level2
	 */
	public String getLevel2() {
		return level2;
	}
	/**
	 * @param level2 the level2 to set
	 */
	public void setLevel2(String level2) {
		this.level2 = level2;
	}
	/**
	 * @return the score3
	 */
	public int getScore3() {
		return score3;
	}
	/**
	 * @param score3 the score3 to set
	 */
	public void setScore3(int score3) {
		this.score3 = score3;
	}
	/**
	 * @return the level3
	 */
	public String getLevel3() {
		return level3;
	}
	/**
	 * @param level3 the level3 to set
	 */
	public void setLevel3(String level3) {
		this.level3 = level3;
	}
	/**
	 * @return the score4
	 */
	public int getScore4() {
		return score4;
	}
	/**
	 * @param score4 the score4 to set
	 */
	public void setScore4(int score4) {
		this.score4 = score4;
	}
	/**
	 * @return the level4
	 */
	public String getLevel4() {
		return level4;
	}
	/**
	 * @param level4 the level4 to set
	 */
	public void setLevel4(String level4) {
		this.level4 = level4;
	}
	/**
	 * @return the score5
	 */
	public int getScore5() {
		return score5;
	}
	/**
	 * @param score5 the score5 to set
	 */
	public void setScore5(int score5) {
		this.score5 = score5;
	}
	/**
	 * @return the level5
	 */
	public String getLevel5() {
		return level5;
	}
	/**
	 * @param level5 the level5 to set
	 */
	public void setLevel5(String level5) {
		this.level5 = level5;
	}
	/**
	 * @return the score6
	 */
	public int getScore6() {
		return score6;
	}
	/**
	 * @param score6 the score6 to set
	 */
	public void setScore6(int score6) {
		this.score6 = score6;
	}
	/**
	 * @return the level6
	 */
	public String getLevel6() {
		return level6;
	}
	/**
	 * @param level6 the level6 to set
	 */
	public void setLevel6(String level6) {
		this.level6 = level6;
	}
	/**
	 * @return the score7
	 */
	public int getScore7() {
		return score7;
	}
	/**
	 * @param score7 the score7 to set
	 */
	public void setScore7(int score7) {
		this.score7 = score7;
	}
	/**
	 * @return the level7
	 */
	public String getLevel7() {
		return level7;
	}
	/**
	 * @param level7 the level7 to set
	 */
	public void setLevel7(String level7) {
		this.level7 = level7;
	}
	/**
	 * @return the score8
	 */
	public int getScore8() {
		return score8;
	}
	/**
	 * @param score8 the score8 to set
	 */
	public void setScore8(int score8) {
		this.score8 = score8;
	}
	/**
	 * @return the level8
	 */
	public String getLevel8() {
		return level8;
	}
	/**
	 * @param level8 the level8 to set
	 */
	public void setLevel8(String level8) {
		this.level8 = level8;
	}
	/**
	 * @return the score9
	 */
	public int getScore9() {
		return score9;
	}
	/**
	 * @param score9 the score9 to set
	 */
	public void setScore9(int score9) {
		this.score9 = score9;
	}
	/**
	 * @return the level9
	 */
	public String getLevel9() {
		return level9;
	}
	/**
	 * @param level9 the level9 to set
	 */
	public void setLevel9(String level9) {
		this.level9 = level9;
	}
	/**
	 * @return the score10
	 */
	public int getScore10() {
		return score10;
	}
	/**
	 * @param score10 the score10 to set
	 */
	public void setScore10(int score10) {
		this.score10 = score10;
	}
	/**
	 * @return the level10
	 */
	public String getLevel10() {
		return level10;
	}
	/**
	 * @param level10 the level10 to set
	 */
	public void setLevel10(String level10) {
		this.level10 = level10;
	}
	/**
	 * @return the num
	 */
	public int getNum() {
		return num;
	}
	/**
	 * @param num the num to set
	 */
	public void setNum(int num) {
		this.num = num;
	}
	/**
	 * @return the showformodify
	 */
	public int getShowformodify() {
		return showformodify;
	}
	/**
	 * @param showformodify the showformodify to set
	 */
	public void setShowformodify(int showformodify) {
		this.showformodify = showformodify;
	}
	/**
	 * @return the courseid
	 */
	public String getCourseid() {
		return courseid;
	}
	/**
	 * @param courseid the courseid to set
	 */
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
}
