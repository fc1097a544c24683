package com.obterex.dreamdetective;

/**
* Use the <code>@Bindable</code> annotation on your private fields and
* the BR class will contain an integer flag field for that field.
* This integer field will have the same name as your private field.
* Use these fields as your data-binding condition variables in your XML layouts.
* <p>
* For example, assume you have a class called User:
*
* <pre><code>
*      class User extends BaseObservable {
*          <b>{@literal @}Bindable</b>
*          private String firstName;
*          <b>{@literal @}Bindable</b>
*          private String lastName;
*          public String getFirstName() { return this.firstName; }
*          public String getLastName() { return this.lastName; }
*      }
* </code></pre>
*
* In your layout, you can refer to the bindings by adding an &lt;data&gt; block:
*
* <pre><code>
*     &lt;layout&gt;
*         &lt;data&gt;
*             &lt;variable name=&quot;user&quot; type=&quot;com.example.User&quot;/&gt;
*         &lt;data&gt;
*         &lt;LinearLayout&gt;
*             &lt;TextView android:layout_width=&quot;wrap_content&quot;
*                 android:layout_height=&quot;wrap_content&quot;
*                 android:text=&quot;@{user.firstName}&quot;
*                 android:visibility=&quot;@{user.firstName == null ? View.VISIBLE : View.GONE}&quot;/&gt;
*             &lt;TextView android:layout_width=&quot;wrap_content&quot;
*                 android:layout_height=&quot;wrap_content&quot;
*                 android:text=&quot;@{user.lastName}&quot;
*                 android:visibility=&quot;@{user.lastName == null ? View.VISIBLE : View.GONE}&quot;/&gt;
*         &lt;/LinearLayout&gt;
*     &lt;/layout&gt;
* </code></pre>
*/
public class BR {
  public static final int _all = 0;

}
