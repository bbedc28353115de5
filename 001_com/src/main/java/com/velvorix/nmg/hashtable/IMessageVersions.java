package com.velvorix.nmg.hashtable;

/**
 * Version strings of the message format and the enum constants that wrap them.
 */
public interface IMessageVersions {
	public static final String VERNUM_1_1 = "1.1";
	public static final String VERNUM_1_2 = "1.2";
	public static final String VERNUM_2_0 = "2.0";
	public static final String VERNUM_2_1 = "2.1";
	public static final String VERNUM_2_2 = "2.2";
	public static final String VERNUM_2_3 = "2.3";
	public static final String VERNUM_2_4 = "2.4";
	public static final String VERNUM_2_5 = "2.5";
	public static final String VERNUM_2_6 = "2.6";
	public static final String VERNUM_2_7 = "2.7";
	public static final String VERNUM_2_8 = "2.8";
	public static final String VERNUM_2_9 = "2.9";
	
	/**
	 * toString() returns the dotted version string, e.g. "2.4".
	 */
	public enum  MessageVersionsType  {
		VERSION_1_1 (VERNUM_1_1),
		VERSION_1_2 (VERNUM_1_2),
		VERSION_2_0 (VERNUM_2_0),
		VERSION_2_1 (VERNUM_2_1),
		VERSION_2_2 (VERNUM_2_2),
		VERSION_2_3 (VERNUM_2_3),
		VERSION_2_4 (VERNUM_2_4),
		VERSION_2_5 (VERNUM_2_5),
		VERSION_2_6 (VERNUM_2_6),
		VERSION_2_7 (VERNUM_2_7),
		VERSION_2_8 (VERNUM_2_8),
		VERSION_2_9 (VERNUM_2_9);
		
		private String versionId;
		
		private MessageVersionsType (String versionId) {
			this.versionId = versionId;
		}
		
		public String toString() {
			return versionId;
		}
		/**
		 * Convert a version id into a known versions type or, if the conversion fails
		 * then return the specified default value.
		 * @param versionId
		 * @param defaultVersion
		 */
		public static MessageVersionsType decode(String versionId,MessageVersionsType defaultVersion)  {
			// The single-argument decode never throws for an unknown id, so this default is
			// returned only if that call throws.
			try  {
				return decode(versionId);
			} catch (Exception ex) {
				return defaultVersion;
			} 
		}
		
		
		/**
		 * Decode a string version id into a known message version.
		 * Unknown version ids are mapped to VERSION_2_9.
		 * @param versionId
		 */
		public static MessageVersionsType decode(String versionId) throws Exception {
			// Any unmatched or null id falls through to VERSION_2_9, so a misspelled version is
			// treated as the newest. The mix of "if" and "else if" does not change the result,
			// because each branch returns.
			if  ( VERNUM_2_9.equals(versionId)) {
				return MessageVersionsType.VERSION_2_9;
			} else if ( VERNUM_2_8.equals(versionId)) {
				return MessageVersionsType.VERSION_2_8;
			} if  ( VERNUM_2_7.equals(versionId)) {
				return MessageVersionsType.VERSION_2_7;
			} if  ( VERNUM_2_6.equals(versionId)) {
				return MessageVersionsType.VERSION_2_6;
			} if  ( VERNUM_2_5.equals(versionId)) {
				return MessageVersionsType.VERSION_2_5;
			} if  ( VERNUM_2_4.equals(versionId)) {
				return MessageVersionsType.VERSION_2_4;
			} if  ( VERNUM_2_3.equals(versionId)) {
				return MessageVersionsType.VERSION_2_3;
			} if  ( VERNUM_2_2.equals(versionId)) {
				return MessageVersionsType.VERSION_2_2;
			} if  ( VERNUM_2_1.equals(versionId)) {
				return MessageVersionsType.VERSION_2_1;
			} if  ( VERNUM_2_0.equals(versionId)) {
				return MessageVersionsType.VERSION_2_0;
			} else if ( VERNUM_1_2.equals(versionId)) {
				return MessageVersionsType.VERSION_1_2;
			} else if ( VERNUM_1_1.equals(versionId)) {
				return MessageVersionsType.VERSION_1_1;
			} 
			
			return MessageVersionsType.VERSION_2_9;
		}
	}
	
	/**
	 * Get the reference version against which a specified message structure will be evaluated
	 * @param typeId
	 */
	public MessageVersionsType getReferenceVersion (final MessageVersionsType typeId);
	
}
