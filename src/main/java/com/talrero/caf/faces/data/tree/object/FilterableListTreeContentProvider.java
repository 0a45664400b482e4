package com.talrero.caf.faces.data.tree.object;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A tree content provider backed by a filterable list of objects.
 */
public class FilterableListTreeContentProvider extends LazyNodeTreeContentProvider
   {
   ///////////////////////////////////
   // Construction
   ///////////////////////////////////
   
   public FilterableListTreeContentProvider()
      {
      }
   
   /**
    * Constructor
    * @param   list  The list of beans backing this content provider.
    */
   public FilterableListTreeContentProvider(List<?> list)
      {
      this();
      setList(list);
      }
   
   /**
    * Constructor
    * @param list The list containing the rows for this provider.
    * @param rowVariable The request scope variable to store the row data under.
    * @param rowIdBinding The expression that calculates a row ID.
    * @param parentIdBinding The expression that calculates the parent ID value
    *                        from within the row scope.
    * @param childIdsBinding The expression that calculates the list of child IDs
    *                        from within the row scope.
    */
   public FilterableListTreeContentProvider(List<?> list, String rowVariable, String rowIdBinding, String parentIdBinding, String childIdsBinding)
      {
      // The list is stored first, but no tree is built yet because the row variable and row ID
      // expression are still null.
      this(list);
      
      // Setting the row variable triggers a rebuild attempt. Each expression setter below triggers
      // another, so the tree is built once enough properties are present.
      setRowVariable(rowVariable);
      
      // Needs a current FacesContext, so these constructors can only run inside a Faces request.
      FacesContext ctx = FacesContext.getCurrentInstance();
      ELContext elContext = ctx.getELContext();
      ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();

      // Null binding strings are skipped, which leaves the matching expression unset rather than
      // clearing it.
      if (rowIdBinding != null)
         setRowIdExpression(expressionFactory.createValueExpression(elContext, rowIdBinding, Object.class));
      if (parentIdBinding != null)
         setParentIdExpression(expressionFactory.createValueExpression(elContext, parentIdBinding, Object.class));
      if (childIdsBinding != null)
         setChildIdsExpression(expressionFactory.createValueExpression(elContext, childIdsBinding, Object.class));
      }
   
   /**
    * Constructor
    * @param list The list containing the rows for this provider.
    * @param rowVariable The request scope variable to store the row data under.
    * @param rowIdBinding The expression that calculates a row ID.
    * @param parentIdBinding The expression that calculates the parent ID value
    *                        from within the row scope.
    * @param childIdsBinding The expression that calculates the list of child IDs
    *                        from within the row scope.
    * @param rowFilterValueBinding The binding path to the filter value for filtered first columns.
    */
   public FilterableListTreeContentProvider(List<?> list, String rowVariable, String rowIdBinding, String parentIdBinding, String childIdsBinding, String rowFilterValueBinding)
      {
      this(list);
      
      setRowVariable(rowVariable);
      
      FacesContext ctx = FacesContext.getCurrentInstance();
      ELContext elContext = ctx.getELContext();
      ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();

      if (rowIdBinding != null)
         setRowIdExpression(expressionFactory.createValueExpression(elContext, rowIdBinding, Object.class));
      if (parentIdBinding != null)
         setParentIdExpression(expressionFactory.createValueExpression(elContext, parentIdBinding, Object.class));
      if (childIdsBinding != null)
         setChildIdsExpression(expressionFactory.createValueExpression(elContext, childIdsBinding, Object.class));
      // The filter expression is set last, after the tree properties have already caused a
      // rebuild.
      if (rowFilterValueBinding != null)
         setRowFilterValueExpression(expressionFactory.createValueExpression(elContext, rowFilterValueBinding, Object.class));
      }
   
   ///////////////////////////////////
   // ITableContentProvider interface
   ///////////////////////////////////
   
   public void setRowVariable(String var)
      {
      // The old value is read before the superclass stores the new one so the two can be compared.
      String oldVar = getRowVariable();
      
      super.setRowVariable(var);
      
      // Rebuilds when the variable changes. It also rebuilds whenever there was no previous
      // variable, even if the new one is null too.
      if (oldVar == null || !oldVar.equals(var))
         setList(m_list);
      }
   
   ///////////////////////////////////
   // ISelectableTableContentProvider interface
   ///////////////////////////////////
   
   public List<?> getList()
      {
      return m_list;
      }
   
   public void setList(List<?> list)
      {
      // The list is stored even when the tree cannot be built yet, so a later property setter can
      // rebuild from it.
      m_list = (List<Object>)list;
      // Old roots are discarded first so a rebuild that returns early never leaves a tree from a
      // previous list.
      m_roots = null;
      // A row variable and a row ID expression are both required, because TreeBuilder evaluates
      // the expressions with each row placed under m_var.
      if (list == null || m_var == null || m_rowId == null)
         return;
      
      // If both are set, parent IDs take precedence over child IDs. If neither is set, roots stay
      // null but refresh still runs.
      if (m_parentId != null)
         setRoots(TreeBuilder.buildFromParentIds(m_list, m_var, m_rowId, m_parentId));
      else if (m_childIds != null)
         setRoots(TreeBuilder.buildFromChildIds(m_list, m_var, m_rowId, m_childIds));
      
      refresh();
      }
   
   /**
    * Returns the value binding expression that returns the row ID.
    * @deprecated Use <code>rowIdExpression</code> property.
    */
   public ValueBinding getRowIdBinding()
      {
      return ComponentUtils.wrapExpression(getRowIdExpression());
      }
   
   /**
    * Sets the value binding expression that returns the row ID.
    * @param   binding   The value binding to find the ID.
    * @deprecated Use <code>rowIdExpression</code> property.
    */
   public void setRowIdBinding(ValueBinding binding)
      {
      // Non-null bindings are wrapped as value expressions, so both property forms share the same
      // field.
      if (binding == null)
         setRowIdExpression(null);
      else
         setRowIdExpression(new ValueExpressionValueBindingAdapter(binding));
      }
   
   /**
    * Returns the value expression that returns the row ID.
    */
   public ValueExpression getRowIdExpression()
      {
      return m_rowId;
      }
   
   /**
    * Sets the value expression that returns the row ID.
    * @param   binding   The value expression to find the ID.
    */
   public void setRowIdExpression(ValueExpression binding)
      {
      m_rowId = binding;
      // Always rebuilds, including when the expression is cleared to null, which leaves the roots
      // null.
      setList(m_list);
      }
   
   /**
    * Returns the value binding expression that returns the parent ID for the current row.
    * @deprecated Use<code>parentIdExpression</code> property.
    */
   public ValueBinding getParentIdBinding()
      {
      return ComponentUtils.wrapExpression(getParentIdExpression());
      }
   
   /**
    * Sets the value binding expression that returns the parent ID
    * for the current row.
    * @param   parentId  The value binding that returns the parent ID.
    * @deprecated Use <code>parentIdExpression</code> property.
    */
   public void setParentIdBinding(ValueBinding parentId)
      {
      if (parentId == null)
         setParentIdExpression(null);
      else
         setParentIdExpression(new ValueExpressionValueBindingAdapter(parentId));
      }
   
   /**
    * Returns the value expression that returns the parent ID for the current row.
    */
   public ValueExpression getParentIdExpression()
      {
      return m_parentId;
      }
   
   /**
    * Sets the value expression that returns the parent ID
    * for the current row.
    * @param   parentId  The value expression that returns the parent ID.
    */
   public void setParentIdExpression(ValueExpression parentId)
      {
      m_parentId = parentId;
      // Clearing to null does not rebuild, so an existing tree built from parent IDs stays in
      // place.
      if (m_parentId != null)
         setList(m_list);
      }
   
   /**
    * Returns the value binding expression that returns the list of child IDs
    * for the current row.
    * @deprecated Use <code>childIdsExpression</code> property.
    */
   public ValueBinding getChildIdsBinding()
      {
      return ComponentUtils.wrapExpression(getChildIdsExpression());
      }
   
   /**
    * Sets the value binding expression that returns the list of child
    * IDs for the current row.
    * @param   childIds  The value binding that returns the list of child IDs.
    * @deprecated Use <code>childIdsExpression</code> property.
    */
   public void setChildIdsBinding(ValueBinding childIds)
      {
      if (childIds == null)
         setChildIdsExpression(null);
      else
         setChildIdsExpression(new ValueExpressionValueBindingAdapter(childIds));
      }
   
   /**
    * Returns the value expression that returns the list of child IDs for the current row.
    */
   public ValueExpression getChildIdsExpression()
      {
      return m_childIds;
      }
   
   /**
    * Sets the value expression that returns the list of child IDs
    * for the current row.
    * @param   childIds  The value expression that returns the list of child IDs.
    */
   public void setChildIdsExpression(ValueExpression childIds)
      {
      m_childIds = childIds;
      // Clearing to null does not rebuild. Child IDs are used only when no parent ID expression is
      // set.
      if (m_childIds != null)
         setList(m_list);
      }
   
   ///////////////////////////////////
   // Variables
   ///////////////////////////////////
   
   protected List<Object> m_list;
   protected ValueExpression m_parentId;
   protected ValueExpression m_childIds;
   protected ValueExpression m_rowId;
   }
