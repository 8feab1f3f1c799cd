/*
 * Holds one network endpoint (name, resolver type, URL scheme, address, port, network type,
 * creation time and a main-connection flag) as a Room table row that Gson serializes under the
 * same keys. Instances are built from raw strings, from stored configurable settings, from an SDK
 * config address, or as a field-by-field copy. equals and hashCode cover every stored field, id
 * included. matchesConnection compares only the endpoint fields, so two rows with different ids or
 * names can still describe the same endpoint.
 */
package app.connection2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.logics.sdk.SDKConfig;

import app.config4.ConfigurableSettings;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;

import java.util.Objects;
import java.util.UUID;

/**
 * Each field uses one key for both its JSON name and its column name, so renaming one without the
 * other makes stored and serialized forms diverge.
 */
@Entity(tableName = "connection_parameters")
public class ConnectionParameters
{
    /**
     * Each new instance gets a fresh random UUID string. The copy constructor and setConnectionId
     * overwrite it, and it must stay non-null because equals calls connectionId.equals directly.
     */
    @Expose
    @SerializedName("id")
    @NonNull
    @ColumnInfo(name = "id")
    @PrimaryKey
    public String connectionId = UUID.randomUUID().toString();

    @Expose
    @SerializedName("name")
    @ColumnInfo(name = "name")
    public String name;

    @Expose
    @SerializedName("address_type")
    @ColumnInfo(name = "address_type")
    public ResolverType addressType;

    @Expose
    @SerializedName("protocol")
    @ColumnInfo(name = "protocol")
    public UrlScheme protocol;

    @Expose
    @SerializedName("address")
    @ColumnInfo(name = "address")
    public String address;

    /**
     * Port is kept as text, so matchesConnection compares it as a string: "443" and "0443" count
     * as different ports.
     */
    @Expose
    @SerializedName("port")
    @ColumnInfo(name = "port")
    public String port;

    @Expose
    @SerializedName("connection_type")
    @ColumnInfo(name = "connection_type")
    public NetworkType connectionType;

    /**
     * Epoch milliseconds set only by the settings and SDK constructors. The string and no-argument
     * constructors leave it at 0, and the copy constructor brings the source's value over.
     */
    @Expose
    @SerializedName("timestamp")
    @ColumnInfo(name = "timestamp")
    public long timestamp;

    /**
     * True from the settings and SDK constructors; the string and no-argument constructors leave
     * it false.
     */
    @Expose
    @SerializedName("main_connection")
    @ColumnInfo(name = "main_connection")
    public boolean mainConnection;

    /**
     * Leaves every field but the generated connectionId at its Java default, for code that fills
     * the fields afterwards.
     */
    public ConnectionParameters()
    {
    }

    /**
     * Type goes through ResolverType.fromName and protocol through UrlScheme.fromScheme, and the
     * network type is forced to ANY.
     */
    public ConnectionParameters(String name, String type, String protocol, String address, String port)
    {
        this.setName(name);
        this.setAddressType(ResolverType.fromName(type));
        this.setProtocol(UrlScheme.fromScheme(protocol));
        this.setDefaultConnectionType();
        this.setAddress(address);
        this.setPort(port);
    }

    public ConnectionParameters(ConfigurableSettings config, Context context)
    {
        // Fixed default name; the SDK constructor uses the same one.
        this.name = "Vela 1";
        this.addressType = config.getAddressType(context);
        this.protocol = config.getProtocol(context);
        // Falls back to ANY when the settings hold no network type.
        this.connectionType = config.getConnectType(context) == null ? NetworkType.ANY : config.getConnectType(context);
        // Address is read only for IP or DNS resolver types and otherwise stays null. The null
        // check is needed because switching on a null enum throws NullPointerException.
        if (this.addressType != null)
        {
            switch (this.addressType)
            {
                case IP:
                    this.address = config.getIpAddress(context);
                    break;
                case DNS:
                    this.address = config.getDnsAddress(context);
                    break;
            }
        }
        this.port = config.getPort(context);
        this.timestamp = System.currentTimeMillis();
        this.mainConnection = true;
    }

    public ConnectionParameters(SDKConfig sdkConfig)
    {
        // Takes every endpoint field from the SDK address object and, unlike the settings
        // constructor, always uses ANY as the network type.
        SDKConfig.Address address = sdkConfig.getAriaAddress();

        this.name = "Vela 1";
        this.addressType = address.getType();
        this.protocol = address.getProtocol();
        this.address = address.getHost();
        this.port = address.getPort();
        this.connectionType = NetworkType.ANY;
        this.timestamp = System.currentTimeMillis();
        this.mainConnection = true;
    }

    /**
     * Keeps the same connectionId, so the copy equals the source until a field is changed. The
     * String and enum references it shares are immutable.
     */
    public ConnectionParameters(ConnectionParameters connection)
    {
        this.connectionId = connection.connectionId;
        this.name = connection.name;
        this.addressType = connection.addressType;
        this.protocol = connection.protocol;
        this.connectionType = connection.connectionType;
        this.address = connection.address;
        this.port = connection.port;
        this.timestamp = connection.timestamp;
        this.mainConnection = connection.mainConnection;
    }

    /**
     * The update methods only delegate to the matching setters, so id and timestamp stay as they
     * were.
     */
    public void updateProtocol(UrlScheme protocol)
    {
        this.setProtocol(protocol);
    }

    public void updateName(String name)
    {
        this.setName(name);
    }

    public void updateAddress(String address)
    {
        this.setAddress(address);
    }

    public void updateAddressType(ResolverType type)
    {
        this.setAddressType(type);
    }

    public void updatePort(String port)
    {
        this.setPort(port);
    }

    public void setDefaultConnectionType()
    {
        this.setConnectionType(NetworkType.ANY);
    }

    public ResolverType getAddressType()
    {
        return addressType;
    }

    public UrlScheme getProtocol()
    {
        return protocol;
    }

    public String getAddress()
    {
        return address;
    }

    public String getPort()
    {
        return port;
    }

    public NetworkType getConnectionType()
    {
        return connectionType;
    }

    public String getConnectionId()
    {
        return connectionId;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public boolean isMainConnection()
    {
        return mainConnection;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(connectionId, name, addressType, protocol, connectionType, address, port, timestamp, mainConnection);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        ConnectionParameters that = (ConnectionParameters) obj;
        // Enums are compared by identity and strings null-safely.
        return timestamp == that.timestamp &&
                mainConnection == that.mainConnection &&
                connectionId.equals(that.connectionId) &&
                Objects.equals(name, that.name) &&
                addressType == that.addressType &&
                protocol == that.protocol &&
                connectionType == that.connectionType &&
                Objects.equals(address, that.address) &&
                Objects.equals(port, that.port);
    }

    @Override
    public String toString()
    {
        return "ConnectionParameters(id=" + this.getConnectionId() +
                ", name=" + this.getName() +
                ", addressType=" + this.getAddressType() +
                ", protocol=" + this.getProtocol() +
                ", connectionType=" + this.getConnectionType() +
                ", address=" + this.getAddress() +
                ", port=" + this.getPort() +
                ", timestamp=" + this.getTimestamp() +
                ", mainConnection=" + this.isMainConnection() + ")";
    }

    /**
     * Compares only how and where to connect: resolver type, scheme, network type, address and
     * port. Id, name, timestamp and the main flag are ignored, so an instance with another id but
     * the same endpoint matches. The argument must not be null.
     */
    public boolean matchesConnection(ConnectionParameters sdkConnection)
    {
        return this.addressType == sdkConnection.getAddressType() &&
                this.protocol == sdkConnection.getProtocol() &&
                this.connectionType == sdkConnection.getConnectionType() &&
                Objects.equals(this.address, sdkConnection.getAddress()) &&
                Objects.equals(this.port, sdkConnection.getPort());
    }

    // SETTERS
    public void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAddressType(ResolverType addressType)
    {
        this.addressType = addressType;
    }

    public void setProtocol(UrlScheme protocol)
    {
        this.protocol = protocol;
    }

    public void setConnectionType(NetworkType connectionType)
    {
        this.connectionType = connectionType;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setMainConnection(boolean mainConnection)
    {
        this.mainConnection = mainConnection;
    }
}
