// Stand-in for the SOAP stack's electric.util.holder.IInOut: marks an in-out parameter holder (public field "value").
package electric.util.holder;

public interface IInOut extends IHolder
{
}
