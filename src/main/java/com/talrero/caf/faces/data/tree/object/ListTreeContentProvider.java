package com.talrero.caf.faces.data.tree.object;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;

import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A tree table content provider backed by a list of objects.
 */
public class ListTreeContentProvider extends NodeTreeContentProvider implements ITreeContentProvider
   {
   ///////////////////////////////////
   // Serialization
   ///////////////////////////////////
   
   private static final long serialVersionUID = 8924349194192189143L;
   
   ///////////////////////////////////
   // Construction
   ///////////////////////////////////
   
   public ListTreeContentProvider()
      {
      }
   
   /**
    * Constructor
    * @param   list  The list of beans backing this content provider.
    */
   public ListTreeContentProvider(List<?> list)
      {
      // The superclass stores the list before any ID expressions exist, so it is flattened as-is
      // rather than built into a tree here.
      super(list);
      }
   
   /**
    * Constructor
    * @param   list         The list that contains the beans backing this provider.
    * @param   rowIdBinding The binding path to the per-row id values.
    * @param   parentIdBinding The binding path to the parent id for each row.
    * @param   childIdsBinding The binding path to the list child id values from for each row.
    */
   public ListTreeContentProvider(List<?> list, String rowIdBinding, String parentIdBinding, String childIdsBinding)
      {
      super(list);
      
      FacesContext ctx = FacesContext.getCurrentInstance();
      ELContext elContext = ctx.getELContext();
      ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();

      // These expressions are created against the current FacesContext, so this constructor must
      // run inside a Faces request.
      if (rowIdBinding != null)
         setRowIdExpression(expressionFactory.createValueExpression(elContext, rowIdBinding, Object.class));
      if (parentIdBinding != null)
         setParentIdExpression(expressionFactory.createValueExpression(elContext, parentIdBinding, Object.class));
      if (childIdsBinding != null)
         setChildIdsExpression(expressionFactory.createValueExpression(elContext, childIdsBinding, Object.class));
      }
   
   /**
    * Constructor
    * @param   list           The list that contains the beans backing this provider.
    * @param   rowIdBinding   The binding to the per-row id values.
    * @param   parentIdBinding The binding to the parent id for each row.
    * @param   childIdsBinding The binding to the list child id values from for each row.
    * @deprecated Use ValueExpression version.
    */
   public ListTreeContentProvider(List<?> list, ValueBinding rowIdBinding, ValueBinding parentIdBinding, ValueBinding childIdsBinding)
      {
      // Null bindings pass through as null expressions. Each setter refreshes rather than
      // rebuilding the list.
      super(list);
      
      setRowIdBinding(rowIdBinding);
      setParentIdBinding(parentIdBinding);
      setChildIdsBinding(childIdsBinding);
      }
   
   /**
    * Constructor
    * @param   list           The list that contains the beans backing this provider.
    * @param   rowIdBinding   The binding to the per-row id values.
    * @param   parentIdBinding The binding to the parent id for each row.
    * @param   childIdsBinding The binding to the list child id values from for each row.
    */
   public ListTreeContentProvider(List<?> list, ValueExpression rowIdBinding, ValueExpression parentIdBinding, ValueExpression childIdsBinding)
      {
      super(list);
      
      // These setters only store the expressions and call refresh; they do not rebuild the list.
      // In that order, rowId before parent and child IDs.
      setRowIdExpression(rowIdBinding);
      setParentIdExpression(parentIdBinding);
      setChildIdsExpression(childIdsBinding);
      }
   
   ///////////////////////////////////
   // ISelectableTableContentProvider interface
   ///////////////////////////////////
   
   public void setList(List<?> list)
      {
      // The caller's flat bean list is kept as m_originalList, while the superclass receives the
      // built root nodes.
      List<Object> originalList = (List<Object>)list;
      m_originalList = originalList;
      // Without a row variable, row ID, and at least one of parent or child IDs, the list is
      // recorded but not passed to the superclass. Any previous tree stays in place.
      if (list == null || m_var == null || m_rowId == null || (m_parentId == null && m_childIds == null))
         return;
      
      // Parent IDs win when both expressions are set.
      if (m_parentId != null)
         list = TreeBuilder.buildFromParentIds(list, m_var, m_rowId, m_parentId);
      else if (m_childIds != null)
         list = TreeBuilder.buildFromChildIds(list, m_var, m_rowId, m_childIds);
      
      // The superclass flattens and sorts the built roots and sets m_originalList to those roots.
      super.setList(list);
      // Restored after the superclass call so getList-style callers see the bean list they
      // supplied, not the node roots.
      m_originalList = originalList;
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
      // Only refreshes. The tree is not rebuilt from the list until setList is called again.
      refresh();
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
      // Only refreshes, as with the parent ID setter.
      refresh();
      }
   
   ///////////////////////////////////
   // Variables
   ///////////////////////////////////
   
   protected ValueExpression m_parentId;
   protected ValueExpression m_childIds;
   }
