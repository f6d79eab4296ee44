/*
 * Serializable token holding a Chinese name with its abbreviated and full spellings, each
 * defaulting to an empty string.
 */
package evrofen.com.redstar.bean;

import java.io.Serializable;

public class sorttoken implements Serializable {

	// 简拼
	public String simpleSpell = "";

	// 全拼
	public String wholeSpell = "";

	// 所对应的中文
	public String chName = "";
}
