package pl.dalmevia.android.noti;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class SerializerClass
{
        /**
         * The classes that the library stores, with the ones their fields hold. The folder is
         * shared on external storage, so a file naming any other class is not read.
         */
        private static final List<String> STORED_CLASSES = Arrays.asList(
                AvNotyfication.class.getName(), AvNotyficationAction.class.getName(),
                AvNotyficationActionType.class.getName(), AvNotyficationType.class.getName(),
                AdditonalStats.class.getName(), Enum.class.getName(), Date.class.getName(),
                Hashtable.class.getName(), int[].class.getName(), byte[].class.getName());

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
                // a class that is unknown or not in STORED_CLASSES.
                Object o=null;
              // Read the whole file into a buffer
                 int fLen = (int) file.length();
                 byte buf[]  = new byte[fLen];
                 FileInputStream fiss;
				try {
					fiss = new FileInputStream(file);
					try {
	                 fiss.read(buf);
					} finally {
	                 fiss.close();
					}
				} 
				catch (Exception e) 
				{
					Noti.log(e);
					return null;
				}
        
                try 
                {
                    // Deserializes from the in-memory copy, so the file is already closed here.
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf))
                    {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                        {
                            if (!STORED_CLASSES.contains(desc.getName()))
                            {
                                throw new InvalidClassException(desc.getName(), "not stored by the library");
                            }
                            return super.resolveClass(desc);
                        }
                    };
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
            // reaches the caller, and the file is closed either way.
            FileOutputStream out = new FileOutputStream(fileName);
            try
            {
                out.write(data);
            }
            finally
            {
                out.close();
            }
         }

}
