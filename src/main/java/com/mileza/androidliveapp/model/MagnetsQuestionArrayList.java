/*
 * Holds one question record as three public strings, with no behavior.
 */
package com.mileza.androidliveapp.model;

public class MagnetsQuestionArrayList {
	public String q_id, date_modified, questions;
}
