/*
 * Forwards each ELContext method to one wrapped context. As a result, the property-resolved flag,
 * the context objects, the locale, lambda scopes and the evaluation listeners live only in the
 * wrapped context, and both objects see them the same way. A subclass overrides only what it
 * changes and reaches everything else through m_wrapped.
 */
package com.talrero.caf.faces.el;

import java.util.List;
import java.util.Locale;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.EvaluationListener;
import javax.el.FunctionMapper;
import javax.el.ImportHandler;
import javax.el.VariableMapper;

/**
 * EL context that hands every call on to another EL context; subclasses
 * override what they change (for example the EL resolver).
 */
public class ELContextWrapper extends ELContext
{
	/**
	 * Set once in the constructor and protected, so subclass overrides can call straight through
	 * to the wrapped context; a null here makes every forwarded call throw NullPointerException.
	 */
	protected final ELContext m_wrapped;

	public ELContextWrapper(ELContext wrapped)
	{
		m_wrapped = wrapped;
	}

	@Override
	public ELResolver getELResolver()
	{
		return m_wrapped.getELResolver();
	}

	@Override
	public FunctionMapper getFunctionMapper()
	{
		return m_wrapped.getFunctionMapper();
	}

	@Override
	public VariableMapper getVariableMapper()
	{
		return m_wrapped.getVariableMapper();
	}

	@Override
	public boolean isPropertyResolved()
	{
		return m_wrapped.isPropertyResolved();
	}

	/**
	 * The flag is kept in the wrapped context rather than here, so a resolver that sets it through
	 * this wrapper and code that reads it from the wrapped context agree.
	 */
	@Override
	public void setPropertyResolved(boolean resolved)
	{
		m_wrapped.setPropertyResolved(resolved);
	}

	@Override
	public void setPropertyResolved(Object base, Object property)
	{
		m_wrapped.setPropertyResolved(base, property);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void putContext(Class key, Object contextObject)
	{
		m_wrapped.putContext(key, contextObject);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getContext(Class key)
	{
		return m_wrapped.getContext(key);
	}

	@Override
	public Locale getLocale()
	{
		return m_wrapped.getLocale();
	}

	@Override
	public void setLocale(Locale locale)
	{
		m_wrapped.setLocale(locale);
	}

	@Override
	public ImportHandler getImportHandler()
	{
		return m_wrapped.getImportHandler();
	}

	@Override
	public void addEvaluationListener(EvaluationListener listener)
	{
		m_wrapped.addEvaluationListener(listener);
	}

	@Override
	public List<EvaluationListener> getEvaluationListeners()
	{
		return m_wrapped.getEvaluationListeners();
	}

	@Override
	public void notifyBeforeEvaluation(String expr)
	{
		m_wrapped.notifyBeforeEvaluation(expr);
	}

	@Override
	public void notifyAfterEvaluation(String expr)
	{
		m_wrapped.notifyAfterEvaluation(expr);
	}

	@Override
	public void notifyPropertyResolved(Object base, Object property)
	{
		m_wrapped.notifyPropertyResolved(base, property);
	}

	@Override
	public boolean isLambdaArgument(String arg)
	{
		return m_wrapped.isLambdaArgument(arg);
	}

	@Override
	public Object getLambdaArgument(String arg)
	{
		return m_wrapped.getLambdaArgument(arg);
	}

	/**
	 * Lambda scopes are pushed and popped on the wrapped context, so enter and exit calls must
	 * pair up across both objects as they would on one.
	 */
	@Override
	public void enterLambdaScope(java.util.Map<String, Object> args)
	{
		m_wrapped.enterLambdaScope(args);
	}

	@Override
	public void exitLambdaScope()
	{
		m_wrapped.exitLambdaScope();
	}

	/**
	 * Coercion stays with the wrapped context; a subclass that swaps the resolver does not change
	 * conversion unless it overrides this too.
	 */
	@Override
	public Object convertToType(Object obj, Class<?> targetType)
	{
		return m_wrapped.convertToType(obj, targetType);
	}
}
