/*
 * The constructor performs the whole evaluation: starting from matches holding only root, each
 * Step from xpath.a sets descendant, hands this visitor to step.a.a, then tests each node gathered
 * in results against the step's predicate, keeping those that yield true in matches. The predicate
 * reads the node under test from current and reports through predicateStack.
 */
package xpath;

import com.hp.hpl.sparta.Element;
import com.hp.hpl.sparta.Node;
import com.hp.hpl.sparta.xpath.BooleanExpr;
import com.hp.hpl.sparta.xpath.Step;
import com.hp.hpl.sparta.xpath.Visitor;
import com.hp.hpl.sparta.xpath.XPath;
import com.hp.hpl.sparta.xpath.XPathException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Evaluates the steps of an XPath against a root node and collects
 * the nodes matching each step and its predicate.
 */
public
final
class XPathEvaluator
implements Visitor
{

  public static final Boolean TRUE  = new Boolean(true );
  public static final Boolean FALSE = new Boolean(false);

  public final XPath xpath;

  public final Node root;

  public final PositionedNodeList results =
    new PositionedNodeList();

  public Vector matches =
    new Vector();

  // Parameters for the current step.

  public boolean descendant;
  public Enumeration pending  = null;
  public Object     current   = null;

  // what we know about the current predicate

  public static final class BoolStack
  {
    public static final class Node2
    {
      public final Boolean value;
      public final Node2 next;
      public Node2(Boolean value, Node2 next)
      {
        this.value = value;
        this.next = next;
      }
    }

    /**
     * Top of a linked stack, null when empty; push prepends and the constructor pops by moving top
     * to top.next.
     */
    public Node2 top = null;

    public final void push(Boolean value)
    {
      top = new Node2(value, top);
    }
  }

  public final BoolStack predicateStack = new BoolStack();

  public
  XPathEvaluator(XPath xpath, Node root)
  throws XPathException
  {
    this.xpath = xpath;
    this.root  = root;
    this.matches = new Vector(1);
    this.matches.addElement(root);
    for (Enumeration e = xpath.a.elements(); e.hasMoreElements(); )
    {
      Step step = (Step)e.nextElement();
      descendant = step.c;
      pending    = null;
      step.a.a(this);
      pending = results.nodes.elements();
      // matches is emptied only after step.a.a has run, so it still held the previous step's nodes
      // during that call.
      matches.removeAllElements();
      for (BooleanExpr pred = step.b; pending.hasMoreElements(); )
      {
        Object node = current = pending.nextElement();
        pred.a(this);
        // pop the result the predicate pushed
        Boolean b = predicateStack.top.value;
        // Each pred.a call must push one value: with none, top is null and this fails; an extra
        // one is left for the next pop.
        predicateStack.top = predicateStack.top.next;
        if (b)
          matches.addElement(node);
      }
    }
  }

  /**
   * Adds Elements reached from e.f along node.d with a position counting Elements only, recursing
   * when descendant is set. Example: Elements A and B around one other node get 1 and 2; if A has
   * two Element children, the order is A(1), its children (1, 2), B(2), as each call counts from
   * zero.
   */
  public final void collectElements(Element e)
  {
    int position = 0;
    for (Node node = e.f; node != null; node = node.d)
    {
      if (node instanceof Element)
      {
        position++;
        results.add(node, position);
        if (descendant)
          collectElements((Element)node);
      }
    }
  }

  /**
   * Like collectElements, but only children whose j is the same reference as name are added and
   * numbered, while descendant recursion still enters every Element child.
   */
  public final void collectByName(Element e, String name)
  {
    int position = 0;
    for (Node node = e.f; node != null; node = node.d)
    {
      if (node instanceof Element)
      {
        Element child = (Element)node;
        if (child.j == name)
        {
          position++;
          results.add(child, position);
        }
        if (descendant)
          collectByName(child, name);
      }
    }
  }

}
