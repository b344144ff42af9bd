/*
 * Holds a person's professional profile: physical stats, education, agency, languages, skills,
 * notable work, endorsements and contact details. Every value is free text with a plain getter and
 * setter. Units for height and weight, and any list format for languages or skills, are whatever
 * text was set.
 */
package com.velvolix.casting.data;

public class ProfessionalInfoData {
	String HomeTown;

	public String getHeight() {
		return Height;
	}

	public void setHeight(String height) {
		Height = height;
	}

	public String getWeight() {
		return Weight;
	}

	public void setWeight(String weight) {
		Weight = weight;
	}

	public String getEduInfo() {
		return EduInfo;
	}

	public void setEduInfo(String eduInfo) {
		EduInfo = eduInfo;
	}

	/**
	 * Height and Weight are Strings, so a value such as "175" carries no unit here and must be
	 * parsed before any numeric comparison.
	 */
	String Height;// 身高
	String Weight;// 体重
	String EduInfo;// 教育背景

	public String getBrokerageFirm() {
		return BrokerageFirm;
	}

	public void setBrokerageFirm(String brokerageFirm) {
		BrokerageFirm = brokerageFirm;
	}

	String BrokerageFirm;// 经纪公司
	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public String getSpecialty() {
		return Specialty;
	}

	public void setSpecialty(String specialty) {
		Specialty = specialty;
	}

	String Language;// 语言
	String Specialty;// 特长
	public String getHomeTown() {
		return HomeTown;
	}

	public void setHomeTown(String homeTown) {
		HomeTown = homeTown;
	}

	public String getMagnumOpus() {
		return MagnumOpus;
	}

	public void setMagnumOpus(String magnumOpus) {
		MagnumOpus = magnumOpus;
	}

	String MagnumOpus;
	String Agent;// 代言品牌

	public String getAgent() {
		return Agent;
	}

	public void setAgent(String agent) {
		Agent = agent;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getAssistantTelephone() {
		return AssistantTelephone;
	}

	public void setAssistantTelephone(String assistantTelephone) {
		AssistantTelephone = assistantTelephone;
	}

	public String getAgentTelephone() {
		return AgentTelephone;
	}

	public void setAgentTelephone(String agentTelephone) {
		AgentTelephone = agentTelephone;
	}

	String Email;// 电子邮箱
	/**
	 * The two contact numbers have no inline notes; like Email, they are not validated when set.
	 */
	String AssistantTelephone;
	String AgentTelephone;
}
