/*
 * Abstract base for Serializer implementations that adds nothing beyond a no-argument constructor.
 */
package app.serialization;

public abstract class BaseSerializer<T>
    implements Serializer<T>
{

    public BaseSerializer()
    {

    }
}
