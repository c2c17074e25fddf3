/*
 * Holds the event-name strings used for Umeng analytics reporting, grouped in the nested
 * UMENG_EVENT class. Each constant's value is the same text as its own identifier.
 */
package com.bellatro.tcrm.app;

/**
 * 数据报告友盟统计上传
 */
public final class UmengConstant {
	/**
	 * This nested class only groups the constants; code refers to them as
	 * UmengConstant.UMENG_EVENT.Name.
	 */
	public final static class UMENG_EVENT{
	    /**
	     * One declaration defines all of these String constants. They are compile-time constants,
	     * so their text is inlined into the code that uses them, and changing a value only takes
	     * effect in callers once they are recompiled.
	     */
	    public final static String Home="Home",HomeTeam="HomeTeam",HomeCall="HomeCall",HomeMe="HomeMe",Client="Client",
	    		Business="Business",View="View",Chance="Chance",Contract="Contract",
	    		Contacts="Contacts",Team="Team",Myself="Myself",Newcontact="Newcontact",HomeNewCustomer="HomeNewCustomer",Test="Test",
	    		HomeNewBusiness="HomeNewBusiness",ScanningBusinessCards="ScanningBusinessCards",BusinessCards="BusinessCards",
	    		Addcardforcustomers="Addcardforcustomers",ScanbusinesscardsAdd="ScanbusinesscardsAdd",ContractPhoto="ContractPhoto",
	    		Replacingtheimage="Replacingtheimage",ContractSearch="ContractSearch",ContractFliter="ContractFliter",
	    		MessageHistory="MessageHistory",SendaMessage="SendaMessage",Photograph="Photograph",NewBusiness="NewBusiness",
	    		Selectfromalbum="Selectfromalbum",Myworkplan="Myworkplan",Myworkdocuments="Myworkdocuments",ShareFollow="ShareFollow",
	    		Download="Download",Meetvisits="Meetvisits",Receiveopportunities="Receiveopportunities",Sendmessages="Sendmessages",
	    		Sendcard="Sendcard",Newworkreport="Newworkreport",ContactNewCustomer="ContactNewCustomer",NewSchedule="NewSchedule",
	    		Schedule="Schedule",BirthdayReminder="BirthdayReminder",Showbirthday="Showbirthday",
	    		Notshowbirthday="Notshowbirthday",Donotremindbirthday="Donotremindbirthday",Donotremindschedule="Donotremindschedule",
	    		Searchforcontacts="Searchforcontacts",Filter="Filter",Management="Management",Transferservice="Transferservice",
	    		GroupInformation="GroupInformation",GroupChat="GroupChat",Preliminarycommunication="Preliminarycommunication",GlobalSearch="GlobalSearch",
	    		Currentversion="Currentversion",Registration="Registration",TeamSalesReport="TeamSalesReport",FieldStatistics="FieldStatistics",
	    		TopPerformance="TopPerformance",HomeFliter="HomeFliter",NewContract="NewContract",AddfromContacts="AddfromContacts",
	    		Businessfunnel="Businessfunnel",Calendarreminder="Calendarreminder",Call="Call",ClientMap="ClientMap",
	    		Continuetofollowup="Continuetofollowup",Deal="Deal",Edificator="Edificator",Formaloffer="Formaloffer",
	    		ICTenterprises="ICTenterprises",ICTenterprisesteam="ICTenterprisesteam",Importfromcontacts="Importfromcontacts",
	    		Initialfeedback="Initialfeedback",Keyreminder="Keyreminder",Lost="Lost",NewCustomer="NewCustomer",
	    		Salescompletion="Salescompletion",Signout="Signout";
		/**
		 * Declared apart from the list above but works the same way, since its value also equals
		 * its name.
		 */
		public static final String SaleEvaluate = "SaleEvaluate";
	}
}
