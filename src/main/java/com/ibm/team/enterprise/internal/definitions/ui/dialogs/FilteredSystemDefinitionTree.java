/*
 * Extends the workbench filtered tree with a pattern filter tuned for lazily loaded project areas.
 * The tree listener and open listener add every element that is expanded or opened to a shared
 * set, and the filter reads that set. Until a non-empty pattern has been typed, a project area
 * that was never expanded passes as a parent match without super.isParentMatch inspecting its
 * children. Leaves must match the pattern and then also pass the optional extra filter. refresh
 * restarts the refresh job that was captured when the superclass created it.
 */
package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import com.ibm.team.process.common.IProjectArea;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.PendingUpdateAdapter;
import org.eclipse.ui.progress.WorkbenchJob;

public class FilteredSystemDefinitionTree extends FilteredTree {
   private WorkbenchJob refreshJob;
   /**
    * Elements are only ever added, and collapsing does not remove them. Any expanded or opened
    * element lands here, not only project areas.
    */
   private final Set<Object> expandedProjectAreas = new HashSet<>();
   private final ViewerFilter extraFilter;
   
   public FilteredSystemDefinitionTree(Composite parent, int treeStyle, boolean useNewLook, ViewerFilter extraFilter) {
      // The filter argument is null on purpose, because init replaces it with createPatternFilter.
      super(parent, treeStyle, null, useNewLook);
      this.extraFilter = extraFilter;
   }

   @Override
   protected void init(int treeStyle, PatternFilter filter) {
      // The filter parameter is ignored, so subclasses change the filter by overriding
      // createPatternFilter.
      super.init(treeStyle, createPatternFilter());
      getViewer().addTreeListener(new ITreeViewerListener() {
         
         @Override
         public void treeExpanded(TreeExpansionEvent event) {
            expandedProjectAreas.add(event.getElement());
         }
         
         @Override
         public void treeCollapsed(TreeExpansionEvent event) {
            // not used
         }
      });
      getViewer().addOpenListener(new IOpenListener() {
         
         @Override
         public void open(OpenEvent event) {
            if (event.getSelection() instanceof TreeSelection) {
               Iterator it = ((TreeSelection) event.getSelection()).iterator();
               while(it.hasNext()) {
                  expandedProjectAreas.add(it.next());
               }
            }
             
         }
      });
   }
   
   protected PatternFilter createPatternFilter() {
      return new SystemDefinitionPatternFilter();
   }
   
   @Override
   protected WorkbenchJob doCreateRefreshJob() {
      // The job is kept so refresh can reschedule it.
      refreshJob = super.doCreateRefreshJob();
      return refreshJob;
   }
   
   public void refresh() {
      // Cancelling first restarts the delay, so several quick calls lead to a single run after the
      // last one.
      refreshJob.cancel();
      refreshJob.schedule(getRefreshJobDelay());
   }

   protected class SystemDefinitionPatternFilter extends PatternFilter {

      /**
       * Once this is set it stays true, even if the pattern is cleared later.
       */
      private boolean hasPatternEverBeenSet;

      public SystemDefinitionPatternFilter() {
         setIncludeLeadingWildcard(true);
      }

      @Override
      protected boolean isParentMatch(Viewer viewer, Object element) {
         // For example, with no pattern typed yet and a project area that has never been expanded,
         // this returns true without looking at its children. After that area is expanded, super
         // decides.
         if(!hasPatternEverBeenSet && element instanceof IProjectArea && !expandedProjectAreas.contains(element)) {
            return true;
         }
         return super.isParentMatch(viewer, element);
      }

      @Override
      protected boolean isLeafMatch(Viewer viewer, Object element) {
         // A pending placeholder always passes, so the loading node stays visible while the filter
         // is active.
         if (element instanceof PendingUpdateAdapter) {
            return true;
         } else {
            boolean match = super.isLeafMatch(viewer, element);
            if (match && extraFilter != null) {
               // The extra filter is checked only after the pattern matches, and a null parent is
               // passed to it.
               match = extraFilter.select(viewer, null, element);
            }
            return match;
         }
      }

      @Override
      public void setPattern(String pattern) {
         // A null or empty pattern leaves the flag as it is.
         if (pattern != null && !pattern.isEmpty()) {
            hasPatternEverBeenSet = true;
         }
         super.setPattern(pattern);
      }
   }
}
