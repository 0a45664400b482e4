// Stand-in for the SOAP stack's electric.util.holder.IHolder: marks an output parameter holder (public field "value").
package electric.util.holder;

public interface IHolder
{
}
