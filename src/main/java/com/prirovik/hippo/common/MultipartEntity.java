package com.prirovik.hippo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Random;

/**
 * This class helps to assemble files and params to a multipart/form-data http entity body.<br>
 * 
 * Example:<br>
 * <pre>
 * {@code 
 * 
 * MultipartEntity multi = new MultipartEntity(Charset.forName("utf8"));
 * multi.addString("name1", "value1");
 * 
 * //add a image to multi, the field name is "image", the filename is "a.png"
 * multi.addFile("image", new File("a.png"));
 * 
 * //add image bytes to multi, the field name is "image1", the filename is "a.png"
 * multi.addFile("image1", imageBytes, "a.png");
 * 
 * //set the http content type and boundary if you need
 * connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + multi.boundary()); (!important)
 * connection.setRequestProperty("Content-Length", multi.size() + ""); (!important)
 * 
 * //fill the outputstream with entity
 * multi.writeStream(os);
 * 
 * 
 * }
 * </pre>
 */
public class MultipartEntity {
	
	/**
     * Create a new entity.
     * 
     * @param charset
     *            For param part, the encoding charset. 
     */

	public MultipartEntity(Charset charset) {
		mAllComponent = new ArrayList<EntityComponent>();
		mCharset = charset;
		// The boundary is "BOUNDARY-", then fifteen unpadded random numbers from 0 to 99, then
		// "-BOUNDARY". Each number adds one or two digits, so the boundary is 33 to 48 characters
		// long; for example, 22 digits give 9 + 22 + 9 = 40.
		mBoundary = "BOUNDARY-";
		for (int i=0;i<15;++i){
			mBoundary += new Random().nextInt(100);
		}
		mBoundary += "-BOUNDARY";
	}
	
	
	/**
     * Add a file to the entity.
     * 
     * @param name
     *            The field name of the file.
     *            
     * @param file 
     *            A file object. 
     */
	public void addFile(String name, File file){
		EntityComponent comp = new EntityComponent();
		comp.part = new FilePart(file);
		comp.key = name;
		// Only the file's name, not its path, goes into the filename attribute.
		comp.filename = file.getName();
		mAllComponent.add(comp);
	}
	
	
	/**      
     * Add a file to the entity.
     * 
     * @param name
     *            The field name of the file.
     *            
     * @param  fileData
     *            A file byte stream.          
     *        
     * @param  fileName
     *            the file name in file description part in the post body.            
     * 
     */
	public void addFile(String name, byte[] fileData,String fileName){
		EntityComponent comp = new EntityComponent();
		comp.part = new ByteArrayPart(fileData);
		comp.key = name;
		comp.filename = fileName;
		mAllComponent.add(comp);
	}
	
	/**
     * Add string params to the entity.
     * 
     * @param name
     *            The name of the param.
     *            
     * @param value
     *            The value of the param.             
     *            
     * @see Charset 
     */
	public void addString(String name, String value){
		EntityComponent comp = new EntityComponent();
		// The value is encoded with the entity charset when it is added, so value must not be
		// null; calling getBytes on null throws NullPointerException.
		comp.part = new ByteArrayPart(value.getBytes(mCharset));
		comp.key = name;
		comp.filename = null;
		mAllComponent.add(comp);
		
	}
	
	

	private class ByteArrayPart implements IPart {
		private byte[] mBytes;

		public ByteArrayPart(byte[] bytes) {
			mBytes = bytes;
		}

		@Override
		public long write(OutputStream os, byte[] buffer) throws IOException {
			// A null array writes no bytes and counts as 0, both here and in getSize.
			if (mBytes != null) {
				os.write(mBytes, 0, mBytes.length);
				return mBytes.length;
			} else {
				return 0;
			}

		}

		/**
		 * Total size.
		 * 
		 * @return
		 */
		public long getSize() {
			return (mBytes == null) ? 0 : mBytes.length;
		}
	}

	private class FilePart implements IPart {
		private File mFile;

		public FilePart(File file) {
			mFile = file;
		}

		@Override
		public long write(OutputStream os, byte[] buffer) throws IOException {
			// A missing or unreadable file writes no body and counts 0 bytes, but the headers for
			// that part are still written.
			if (mFile.exists() && mFile.canRead()) {
				InputStream is = new FileInputStream(mFile);
				int len;
				while ((len = is.read(buffer, 0, buffer.length)) > 0) {
					os.write(buffer, 0, len);
				}
				os.flush();
				is.close();
				// This returns the file's length rather than a count of the bytes copied.
				return mFile.length();
			}
			return 0;
		}

		@Override
		public long getSize() {
			return (mFile != null && mFile.exists()) ? mFile.length() : 0;
		}

	}

	/**
     * Write data to output stream, for http entity. 
     * 
     * @param os
     *            The output stream.
     *            
     * @return The length of the data.
     *            
     * @throws IOException            
     * 
     */

	public long writeStream(OutputStream os) throws IOException {
		
		// Each part is written as "--" boundary CRLF, the content-disposition header with an
		// optional filename, CRLF CRLF, the body, then CRLF. size() adds the same pieces in the
		// same order and charset, so any change here must be mirrored there or Content-Length will
		// no longer match.
		long count = 0;
		byte[] middleBreak = ("--" + mBoundary + "\r\n"	).getBytes(mCharset);
		// A single buffer is reused to copy every file part.
		byte[] buffer = new byte[8196];
		
		for (int i = 0; i < mAllComponent.size(); ++i) {
			EntityComponent comp = mAllComponent.get(i);
			os.write(middleBreak);
			count += middleBreak.length;
			
			//the key name
			byte[] disposition = ("content-disposition: form-data; name=\""	+ comp.key + "\"").getBytes(mCharset);
			os.write(disposition);	
			count += disposition.length;
			
			//the file name
			if (comp.filename != null) {
				byte[] filenamePart = ("; filename=\"" + comp.filename + "\"").getBytes(mCharset);
				os.write(filenamePart);
				count += filenamePart.length;
			}
			
			//the delimiter of head and body
			byte[] headsp = "\r\n\r\n".getBytes(mCharset);
			os.write(headsp);			
			count += headsp.length;			
			
			//the body
			count += comp.part.write(os, buffer);
			
			//the end
			byte[] end = "\r\n".getBytes(mCharset);
			os.write(end);
			count += end.length;
		}
		
		return count;
	}
	
	

	/**
	 * Total size.
	 * 
	 * @return
	 */
	public long size() {

		// For example, a 40-character boundary gives a 44-byte break line. A string field named
		// "a" with value "xy" then totals 44 + 40 + 4 + 2 + 2 = 92 bytes.
		long size = 0;
		byte[] middleBreak = ("--" + mBoundary + "\r\n").getBytes(mCharset);

		for (int i = 0; i < mAllComponent.size(); ++i) {
			EntityComponent comp = mAllComponent.get(i);
			size += middleBreak.length;
			
			// Keys and filenames are measured in encoded bytes, so in UTF-8 a non-ASCII name
			// counts more bytes than characters.
			size += ("content-disposition: form-data; name=\"" + comp.key + "\"").getBytes(mCharset).length;

			if (comp.filename != null) {
				size += ("; filename=\"" + comp.filename + "\"").getBytes(mCharset).length;
			}

			size += "\r\n\r\n".getBytes(mCharset).length;
			size += comp.part.getSize();
			size += "\r\n".getBytes(mCharset).length;

		}

		return size;
	}
	
	/**
	 * Get boundary for http
	 * 
	 * @return
	 */
	public String boundary(){
		return mBoundary;
	}

	private interface IPart {
		long write(OutputStream ops, byte[] buffer) throws IOException;

		long getSize();
	}

	private class EntityComponent {
		public IPart part;
		public String key;
		public String filename;
	}

	private ArrayList<EntityComponent> mAllComponent;
	private String mBoundary;
	private Charset mCharset;
}
