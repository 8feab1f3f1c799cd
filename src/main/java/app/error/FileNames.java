package app.error;

/**
 * Names of the files the terminal keeps its certificates, keys and host settings in (under
 * conffiles/ or rkl/ of the app's files).
 */
public class FileNames {

    public enum ConfigFile {
        CERT_FILE_ROOT("ROOT.CRT"),
        CERT_FILE_CAD("CAD.CRT"),
        CERT_FILE_TERM("TERM.CRT"),
        CERT_FILE_KDM("KDM.CRT"),
        CERT_FILE_HOST("HOST.CRT"),
        CERT_FILE_ASAP_ROOT("ASAP_ROOT.CRT"),
        CERT_FILE_ASAP_INTER("ASAP_INTER.CRT"),
        CERT_FILE_ASAP_CLIENT("ASAP_CLIENT.CRT"),
        GENERIC_CERT_FILE_ROOT("GENERIC_ROOT.CRT"),
        GENERIC_CERT_FILE_CAD("GENERIC_CAD.CRT"),
        GENERIC_CERT_FILE_TERM("GENERIC_TERM.CRT"),
        KEY_FILE_PUBLIC("PUBLIC.KEY"),
        KEY_FILE_PRIVATE("PRIVATE.KEY"),
        ASAP_PRIVATE_KEY("ASAP_PRIVATE.KEY"),
        GENERIC_KEY("GENERIC.KEY"),
        CONF_FILE_VSN("VSN"),
        CONF_FILE_HOST_URI("HOST_URI"),
        CONF_FILE_TOKEN("TOKEN");

        public final String fileName;
        public final String value;

        ConfigFile(String fileName) {
            this.fileName = fileName;
            this.value = fileName;
        }

        /**
         * The entry with this file name or constant name, or null.
         */
        public static ConfigFile lookup(String name) {
            for (ConfigFile file : values()) {
                if (file.fileName.equals(name) || file.name().equals(name)) {
                    return file;
                }
            }
            return null;
        }
    }
}
