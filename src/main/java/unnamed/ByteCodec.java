package unnamed;

/**
 * byte/packet related (un)packing methods
 * (Packing refers to having a long array of bytes, e.g. that represent a game board
 * convert those into packets, and resolve any such packaged bytes into its meaning)
*/
public class ByteCodec {
	// packaging codes
	private final static byte ZERO_RUN_2 = 0xb;
	private final static byte ZERO_RUN_3 = 0xc;
	private final static byte ZERO_RUN_4 = 0xd;
	private final static byte ZERO_RUN_5 = 0xe;
	private final static byte ZERO_RUN_6 = 0xf;
	
	private final static byte SINGLE_ROW_MARK = 0x9;
	private final static byte EMPTY_ROW = 0xa;
	
	/**
	 * reads a byte array from a tcp packet (that contains a game board)
	 *  and unpacks its state
	 */
	public static byte[][] unpackBoard( byte [] bytes){
		byte[] piece = new byte[bytes.length<<1];
		for(int i=0;i<bytes.length;i++){
			piece[(i<<1)+0]=(byte)((bytes[i]>>>4)&0xf);
			piece[(i<<1)+1]=(byte)( bytes[i]	 &0xf);
		}
		int nrow=0,m=0;
		byte[] buffer = new byte[26*10];
		
		for(int i=0;i<buffer.length;){
			switch(piece[nrow++]){
				case ZERO_RUN_2:{
					for(int j=0;j<2;j++)
						buffer[i++]=(byte)0;
					break;
				}
				case ZERO_RUN_3:{
					for(int j=0;j<3;j++)
						buffer[i++]=(byte)0;
					break;
				}
				case ZERO_RUN_4:{
					for(int j=0;j<4;j++)
						buffer[i++]=(byte)0;
					break;
				}
				case ZERO_RUN_5:{
					for(int j=0;j<5;j++)
						buffer[i++]=(byte)0;
					break;
				}
				case ZERO_RUN_6:{
					for(int j=0;j<6;j++)
						buffer[i++]=(byte)0;
					break;
				}
				case EMPTY_ROW:{
					for(int j=0;j<10;j++)
						buffer[i++]=(byte)0;
					break;
				}
				case SINGLE_ROW_MARK:{
					// the next nibble holds the index of the only free cell in the row
					m=piece[nrow++];
					for(int j=0;j<10;j++)
						buffer[i++]= j==m ? (byte)0 : (byte)8;
					break;
				}
				default:{
					buffer[i++]=piece[nrow-1];
				}
			}
		}
		//place data inside field
		byte[][] data = new byte[26][10];
		int s=0;
		for(int y=0;y<26;y++)
			for(int x=0;x<10;x++)
				data[y][x]=buffer[s++];
		
		return data;
	}
	/**
	 * packages a byte-array in a field into bytes
	 */
	public static byte[] packBoard(byte [][] input){
		if(Clock.logEnabled){
			//check byte constraints
			for(int i=0;i<26;i++)
				for(int j=0;j<10;j+=2)
					if(input[i][j]>8 || input[i][j]<0){
						Clock.log( Localizer.localize("") );
						throw new RuntimeException( Localizer.localize("") );
					}
		}
		byte[] buffer=new byte[26*10];
		int m=0;
		for(int y=0;y<26;y++)
			for(int x=0;x<10;x++)
				buffer[m++]=input[y][x];
		
		byte [] stream = new byte[26*10];
		int k=0;
		for(int j=0;j<buffer.length;){
			if(j+10<=buffer.length){
				boolean a=true;
				if(buffer[j]==0){
					for(int z=1;z<10;z++){
						if(buffer[j+z]!=0){
							a=false;
							break;
						}
					}
					if(a){
						stream[k]=EMPTY_ROW;//empty row
						j+=10;
						k++;
						continue;
					}
				}
				//find single blocks
				if(buffer[j]==8 || buffer[j+1]==8){
					int c=0,freeIndex=-1;//counts up non-block and locates its index (not shift mino that is) 
					for(int l=0;l<10;l++){
						if(buffer[j+l]==0){
							c+=1;
							freeIndex=l;
						}else if(buffer[j+l]!=8 )
							c+=10;
					}
					if(c==1){//only 1 free block
						stream[k++]=SINGLE_ROW_MARK;
						stream[k]=(byte)freeIndex;
						j+=10;
						k++;
						continue;
					}
				}
			}
			//check if we have a zero run
			if(j+1<buffer.length && buffer[j]==0 && buffer[j+1]==0 ){
				if(j+5<buffer.length && buffer[j+2]==0 && buffer[j+3]==0 && buffer[j+4]==0 && buffer[j+5]==0){//6 zeros in a row
					stream[k]=ZERO_RUN_6;
					j+=6;
				}else if(j+4<buffer.length && buffer[j+2]==0 && buffer[j+3]==0 && buffer[j+4]==0 ){//5 zeros in a row
					stream[k]=ZERO_RUN_5;
					j+=5;
				}else if(j+3<buffer.length && buffer[j+2]==0 && buffer[j+3]==0){//4 zeros in a row
					stream[k]=ZERO_RUN_4;
					j+=4;
				}else if(j+2<buffer.length && buffer[j+2]==0){
					stream[k]=ZERO_RUN_3;// 3 zeros in a row
					j+=3;
				}else{
					stream[k]=ZERO_RUN_2;
					j+=2;
				}
			}else{
				
				stream[k]=buffer[j];
				j+=1;
			}
			k++;
		}
		if((k&1)==1)
			k++;
		byte[] output=new byte[k>>1];
		
		//writing 2 nibbles into 1 byte
		//one nibble is the high part the other the low part, therefore, the first one is << 4...
		
		for(int l=0;l<k;l+=2)
			output[l>>1]=(byte)( ((stream[l] << 4) + (stream[l+1]))&0xff);
		
		return output;
	}
	
	public static String[] readStringArray(byte[] data){
		int len = checkCount(readInt(data, 0), data.length-4, 4);
		int pt  = 0;
		String[] buffer = new String[len];
		data = Clock.skipBytes(data, 4);
		while(pt < buffer.length){
			buffer[pt] = readString(data);
			data = Clock.skipBytes(data, readLength(data)+4);
			pt++;
		}
		return buffer;
	}
	
	public static byte[] writeStringArray(String[] input){
		int totalLen=0;
		for(String s : input)
			totalLen+=4+s.getBytes().length;
		byte[] output=new byte[totalLen+4];
		int pointer = 0;
		System.arraycopy(writeInt(input.length), 0, output, pointer, 4);
		pointer+=4;
		for(int i=0;i<input.length;i++){
			byte[] data=writeString(input[i]);
			System.arraycopy(data, 0, output, pointer, data.length);
			pointer+=data.length;
		}
		return output;
	}
	
	/**
	 * reads an integer array stored in a byte array
	 * @param data byte array in which the integer array is stored
	 * @return integer array represented by the byte array
	 */
	public static int[] readIntArray(byte[] data){
		int len=checkCount(readInt(data,0), data.length-4, 4);
		int[] buffer = new int[len];
		for(int i=0;i<buffer.length;i++)
			buffer[i]=readInt(data,(i<<2)+4);
		return buffer;
	}
	/**
	 * reads a long array stored in a byte array
	 * @param data byte array in which the long array is stored
	 * @return long array represented by the byte array
	 */
	public static long[] readLongArray(byte[] data){
		int len=checkCount(readInt(data,0), data.length-4, 8);
		long[] buffer = new long[len];
		for(int i=0;i<buffer.length;i++)
			buffer[i]=readLong(data,(i<<3)+4);
		return buffer;
	}
	
	public static byte[] writeIntArray(int[] input){
		byte[] output=new byte[(input.length<<2)+4];
		int pointer=0;
		System.arraycopy(writeInt(input.length), 0, output, pointer, 4);
		pointer+=4;
		for(int i=0;i<input.length;i++){
			byte[] data = writeInt(input[i]);
			System.arraycopy(data, 0, output, pointer, data.length);
			pointer+=data.length;
		}
		return output;
	}
	public static byte[] writeLongArray(long[] input){
		byte[] output=new byte[(input.length<<3)+8];
		int pointer=0;
		System.arraycopy(writeInt(input.length), 0, output, pointer, 4);
		pointer+=4;
		for(int i=0;i<input.length;i++){
			byte[] data = writeLong(input[i]);
			System.arraycopy(data, 0, output, pointer, data.length);
			pointer+=data.length;
		}
		return output;
	}
	
	/**
	 * writes an integer matrix into a byte array
	 * @param m integer matrix to put into byte array
	 * @return byte array
	 */
	public static byte[] writeIntMatrix(int[][] m){
		byte[] input = new byte[(m.length*m[0].length<<2)+8];
		int pointer=0;
		System.arraycopy(writeInt(m.length), 0, input, pointer, 4);
		pointer+=4;
		System.arraycopy(writeInt(m[0].length), 0, input, pointer, 4);
		pointer+=4;
		for(int x=0;x<m[0].length;x++)
			for(int y=0;y<m.length;y++){
				byte[] data=writeInt(m[y][x]);
				System.arraycopy(data, 0, input, pointer, data.length);
				pointer+=data.length;
			}
		return input;
	}
	
	
	public static int[][] readIntMatrix(byte[] data){
		int h=readInt(data,0);
		int w=checkCount(readInt(data,4), data.length-8, 4);
		checkCount(h, w>0 ? data.length-8 : Integer.MAX_VALUE, w>0 ? w<<2 : 1);
		
		int[][] output=new int[h][w];
		for(int x=0;x<w;x++){
			for(int y=0;y<h;y++){
				output[y][x]=readInt(data,(x*h<<2)+(y<<2)+8);
			}
		}
		return output;
	}
	
	public static int readInt(byte[] input,int index){
		if(input.length<index+4)
			return Integer.MIN_VALUE;
		return	 (input[index+0] & 0xff) << 0  |
				(input[index+1] & 0xff) << 8  |
				(input[index+2] & 0xff) << 16 |
				(input[index+3] & 0xff) << 24;
	}
	public static long readLong(byte[] input,int index){
		if(input.length<index+8)
			return Integer.MIN_VALUE;
		long a=0	|(long)(input[index+0]	&0xff) <<0;
		 	 a=a	|(long)(input[index+1]	&0xff) <<8;
		 	 a=a	|(long)(input[index+2]	&0xff) <<16;
		 	 a=a	|(long)(input[index+3]	&0xff) <<24;
		 	 a=a	|(long)(input[index+4]	&0xff) <<32;
		 	 a=a	|(long)(input[index+5]	&0xff) <<40;
		 	 a=a	|(long)(input[index+6]	&0xff) <<48;
		 	 a=a	|(long)(input[index+7]	&0xff) <<56;
		return a; 
	}

	public static byte[] writeShort(short input){
		byte[] bytes=new byte[2];
		bytes[0]=(byte)( (input  >>> 0 )	& 0xff);
		bytes[1]=(byte)( (input  >>> 8 )	& 0xff);
		return bytes;
	}
	public static byte[] writeByte(byte var){
		byte[] buff=new byte[1];
		buff[0]=var;
		return buff;
	}

	/**
	 * reads short from byte array
	 */
	public static short readShort(byte[] data){
		short a = 0;
		a=(short)(a	| (short)(data[0]&0xff) );
		a=(short)(a	| (short)(data[1]&0xff) <<8);
		return a;
	}
	public static byte[] writeString(String s){
		return Clock.concat(writeInt(s.getBytes().length), s.getBytes()); 
	}
	/**
	 * reads byte value from byte array
	 */
	public static byte readByte(byte[] data){
		return data[0];
	}
	
	/**
	 * writes an integer into a little-endian byte array
	 * @param s integer to put into byte array
	 * @return byte array
	 */
	public static byte[] writeInt(int s){
		byte[] buff = new byte[4];
		buff[0]=(byte) ((s>>>0)		&0xff);
		buff[1]=(byte) ((s>>>8)		&0xff);
		buff[2]=(byte) ((s>>>16)	&0xff);
		buff[3]=(byte) ((s>>>24)	&0xff);
		return buff;
	}
	public static byte[] writeLong(long s){
		byte[] buff = new byte[8];
		buff[0]=(byte) ((s>>>0)		&0xff);
		buff[1]=(byte) ((s>>>8)		&0xff);
		buff[2]=(byte) ((s>>>16)	&0xff);
		buff[3]=(byte) ((s>>>24)	&0xff);
		buff[4]=(byte) ((s>>>32)	&0xff);
		buff[5]=(byte) ((s>>>40)	&0xff);
		buff[6]=(byte) ((s>>>48)	&0xff);
		buff[7]=(byte) ((s>>>56)	&0xff);
		return buff;
	}
	
	/**
	 * reads string from byte array
	 */
	public static String readString(byte[] data){
		int len = readLength(data);
		data = Clock.skipBytes(data, 4);
		return new String(data,0,len);
	}
	
	/**
	 * sum of the unsigned bytes, used as a checksum
	 */
	public static int sum(byte[] data){
		int s=0;
		for(byte b : data)
			s+=b&0xff;
		return s;
	}
	
	public static int readLength(byte[] data){
		return readInt(data,0);
	}
	
	private static int checkCount(int count, int available, int unitSize){
		if(count<0 || count>available/unitSize)
			throw new IllegalArgumentException("invalid element count: "+count);
		return count;
	}
	
}
