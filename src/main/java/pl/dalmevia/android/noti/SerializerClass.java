package pl.dalmevia.android.noti;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializerClass
{
        /**
         * serialise object to method and return serialized byte arrray
         * @param o
         * @return serialized object to byte[]
         * 
         */
        public static byte[] serializeObject(Object o)
        {
        	// Returns null when writing fails, for example when o or anything it references is not
        	// Serializable.
        	byte[] buf=null;
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try 
                {
                  // close() flushes the stream header and object data into bos, so toByteArray
                  // must come after it.
                  ObjectOutput out = new ObjectOutputStream(bos);
                  out.writeObject(o);
                  out.close();
                  buf = bos.toByteArray();
                }
                catch(IOException ioe) 
                {
                  Noti.log(ioe);
                }
                return buf;
        }

                /**
                 * Deserialize object
                 * 
                 * @param file - file od serialize object
                 * @return deserialized object
                 * 
                 */
        public static Object deserializeObject(File file) 
        {
                // Returns null when the file cannot be read, holds no serialized object, or names
                // an unknown class.
                Object o=null;
              // Read the whole file into a buffer
                 int fLen = (int) file.length();
                 byte buf[]  = new byte[fLen];
                 FileInputStream fiss;
				try {
					fiss = new FileInputStream(file);
	                 fiss.read(buf);
	                 fiss.close();
				} 
				catch (Exception e) 
				{
					Noti.log(e);
					return null;
				}
        
                try 
                {
                    // Deserializes from the in-memory copy, so the file is already closed here.
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf));
                    o = in.readObject();
                    in.close();
                } 
                catch(ClassNotFoundException cnfe)
                {
                	Noti.log(cnfe);
                }
                catch(IOException ioe) 
                {
                	Noti.log(ioe);
                }
                return o;
        }
        
        /**
         * Function for convert byte data to file
         * 
         * @param data - byte[] data with object
         * @param fileName - file name for seialized file
         * @throws IOException
         * 
         */
        public static void writeFile(byte[] data, String fileName) throws IOException 
        {
            // Replaces any existing file at fileName. An IOException from opening or writing
            // reaches the caller.
            FileOutputStream out = new FileOutputStream(fileName);
            out.write(data);
            out.close();
         }

}
