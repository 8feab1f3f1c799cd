/*
 * Reads named assets through one static StreamProvider held by AssetAccess, so setProvider must
 * run before any read, since every path calls provider.open. AssetAccess does the raw work. sizeOf
 * reports the stream's available() count. readChunk loads the whole stream into a scratch array
 * and copies out a window that starts at a byte offset. The outer static methods forward to
 * AssetAccess, and readAssetInto can place that window anywhere in the caller's buffer. IniConfig
 * opens an asset the same way and parses it line by line into a map from section name to
 * Properties.
 */
package app.codec5;

import app.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class AssetUtil
{
    public static class AssetAccess
    {

        /**
         * The size is whatever available() reports on a freshly opened stream. On an IOException
         * the trace is printed and 0 is returned, so 0 can mean an empty asset or a failure.
         */
        public static int sizeOf(String filename)
        {
            int result = 0;
            try {
                InputStream is = provider.open(filename);
                // The inner try/finally closes the stream even when available() throws.
                try {
                    result = is.available();
                } finally {
                    is.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        public static InputStream open(String filename){
            return provider.open(filename);
        }

        /**
         * Returns the number of bytes copied into buffer[0..], -1 if available() fails and -2 if
         * reading fails. A zero length returns 0 before the asset is opened.
         */
        public static int readChunk(String filename, byte buffer[], int offset, int length)
        {
            int result = -1;

            if(length == 0) return 0;
            InputStream is = open(filename);
            int available;
            try
            {
                available = is.available();
            } catch (IOException e) {
                e.printStackTrace();
                StreamUtil.closeInputQuietly(is);
                return -1;
            }
            // The window is what lies past offset, capped at length. For example, with 100 bytes
            // available and offset 30, length 50 gives 50 and length 80 gives 70.
            result = available - offset;
            if(result > length)
            {
                result = length;
            }

            byte ttt[] = new byte[ available ];
            try
            {
                int n = 0;
                // read may return fewer bytes than asked, so the loop repeats until available
                // bytes are in or the stream ends.
                while(n < available) {
                    int r = is.read(ttt, n, available - n);
                    if(r < 0) break;
                    n += r;
                }
                // If the stream ended early, the window shrinks to the bytes actually read past
                // offset.
                if(result > n - offset) result = n - offset;
            } catch(IOException e) {
                e.printStackTrace();
                return -2;
            } finally {
                StreamUtil.closeInputQuietly(is);
            }

            System.arraycopy(ttt, offset, buffer, 0, result);
            return result;
        }


        public static void setProvider(StreamProvider p)
        {
            provider = p;
        }


        /**
         * Shared by every static reader in this class and replaced wholesale by setProvider.
         */
        public static StreamProvider provider;

        public static interface StreamProvider
        {
            public abstract InputStream open(String filename);
        }
    }



    public static int sizeOf(String filename){
        return AssetAccess.sizeOf(filename);
    }

    /* 把assets内容读到buffer的首地址 */
    public static int readAsset(String filename, byte buffer[], int offset, int length){
        return AssetAccess.readChunk(filename, buffer, offset, length);
    }

    /* 把assets内容读到buffer的指定位置 */
    public static int readAssetInto(String filename, byte buffer[], int bufof, int offset, int length){
        // The chunk is first read into a scratch array the size of buffer, then copied to bufof. A
        // zero or negative result (an error code) copies nothing and is returned as is.
        byte target[] = new byte[buffer.length];
        int result = 0;
        result = AssetAccess.readChunk(filename, target, offset, length);
        if(result>0) System.arraycopy(target, 0, buffer, bufof, result);
        return result;
    }

    public static class IniConfig {

        /**
         * A parse IOException is only printed, so the object keeps whatever sections were read
         * before the failure. Closing the BufferedReader also closes the asset stream beneath it.
         */
        public IniConfig(String filename) {
            InputStream asset = AssetAccess.open(filename);
            InputStreamReader r = new InputStreamReader(asset);
            BufferedReader reader = new BufferedReader(r);
            try {
                parse(reader);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        public boolean hasKey(String section, String key) {
            // An unknown section gives false here and null from getValue.
            Properties props = (Properties) sections.get(section);
            return props != null && props.containsKey(key);
        }

        public String getValue(String section, String key) {
            String value = null;
            Properties props = (Properties) sections.get(section);
            if (props != null) {
                value = props.getProperty(key);
            }
            return value;
        }


        /**
         * Parses one line from ini file hence sections and properties.
         * @param line One line of ini file.
         */
        public void parseLine(String line) {
            // Only the whole line is trimmed, so "a = b" stores the name "a " and the value " b".
            String tmpline = line.trim();
            if (tmpline.matches("\\[.*\\]")) {
                // A repeated section header makes a new Properties and replaces the earlier one
                // under the same name in the map.
                currentSection = tmpline.replaceFirst("\\[(.*)\\]", "$1");
                currentProps = new Properties();
                sections.put(currentSection, currentProps);
            }

            else if (tmpline.matches(".*=.*") && currentProps != null) {
                // The split happens at the first '=', so "a=b=c" gives the name "a" and the value
                // "b=c".
                int i = tmpline.indexOf('=');
                String name = tmpline.substring(0,i);
                String value = tmpline.substring(i+1);
                currentProps.setProperty(name,value);
            }
        }


        /**
         * Parses ini file from buffered reader hence sections and properties.
         * @param reader A file reader.
         * @throws IOException if reading file fails.
         */
        public void parse(BufferedReader reader) throws IOException
        {
            String line;
            while ((line = reader.readLine()) != null) {
                parseLine(line);
            }
        }

        /**
         * The section being filled, carried from one parseLine call to the next.
         */
        public transient String currentSection;
        public transient Properties currentProps;
        public HashMap sections = new HashMap();
    }

}
