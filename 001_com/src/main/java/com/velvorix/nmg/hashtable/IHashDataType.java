package com.velvorix.nmg.hashtable;

/**
 * A typed, named field that can be written to a hash stream.
 */
public interface IHashDataType extends IHashStreamInjector {

	/**
	 * Each type has a one-byte wire code and a minimum encoded size in bytes.
	 */
	public enum  HashDataType {

		/**
		 * Unknown/noop
		 */
		HASH_NOOP((byte)0x00,"no op",0),
		
		/**
		 * In-Line boolean field
		 */
		HASH_BOOLEAN((byte)0x01,"primitive bool",1),
		/**
		 * In-Line 4 byte integer field
		 */
		HASH_INTEGER((byte)0x02,"primitive int",4),
		/**
		 * In-Line 8 byte long field
		 */
		HASH_LONG((byte)0x03,"primitive long",8),
		/**
		 * Length Prepended String Data
		 */
		HASH_STRING((byte)0x04,"string",4),
		/**
		 * Length prepended byte array
		 */
		HASH_BYTEARRAY((byte)0x05,"byte array",4),
		/**
		 * Length prepended integer array. 
		 */
		HASH_INTARRAY((byte)0x06,"primitive int array",4),
		/**
		 * Length prepended long array
		 */
		HASH_LONGARRAY((byte)0x07,"primitive long array",12),
		/**
		 * Double field
		 */
		HASH_DOUBLE((byte)0x08,"double",4),
		/**
		 * Nested Hash Data Table 
		 */
		HASH_TABLE((byte)0x09,"hash data table",4);
		
		
		private byte hashDataTypeIndicator;
		private String happyName;
		/**
		 * Bytes a value of this type takes at least when written, e.g. 8 for a long and 4 for a
		 * length-prepended string.
		 */
		private int minRenderSize;
		
		private HashDataType(byte typeVal,String name,int minRenderSize) {
			this.hashDataTypeIndicator = typeVal;
			this.happyName = name;
			this.minRenderSize = minRenderSize;
		}
		
		public byte encode() {
			return this.hashDataTypeIndicator;
		}
		
		public int getMinRenderSize() {
			return this.minRenderSize;
		}
		
		/**
		 * Returns the readable name, which the stream exception messages use.
		 */
		public String toString() {
			return this.happyName;
		}
		

		/**
		 * Decode a byte pattern into a proper hash data type. 
		 */
		public static HashDataType decode (byte hashDataTypeIndicator) {
			// Must stay the inverse of encode(); a new constant needs a case here as well.
			switch  (hashDataTypeIndicator)  {
			
			case 0: return HashDataType.HASH_NOOP;
			case 1: return HashDataType.HASH_BOOLEAN;
			case 2: return HashDataType.HASH_INTEGER;
			case 3: return HashDataType.HASH_LONG;
			case 4: return HashDataType.HASH_STRING;
			case 5: return HashDataType.HASH_BYTEARRAY;
			case 6: return HashDataType.HASH_INTARRAY;
			case 7: return HashDataType.HASH_LONGARRAY;
			case 8: return HashDataType.HASH_DOUBLE;
			case 9: return HashDataType.HASH_TABLE;
				
			default:
				// Any byte outside 0 to 9 is rejected rather than mapped to HASH_NOOP.
				throw new IllegalArgumentException("Unable to decode value["+Byte.toString(hashDataTypeIndicator)+"]");
			}
		}
	}
	
	public HashDataType getHashDataType();
	public String getFieldName();
	
}
