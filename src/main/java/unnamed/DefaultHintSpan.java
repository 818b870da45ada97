/*
 * Insets builder offering a no-argument constructor and one seeded from window insets.
 */
package unnamed;

public class DefaultHintSpan extends InsetsBuilderBase 
{
	/**
	 * 构造方法
	 */
	public DefaultHintSpan()
	{
		
	}

	public DefaultHintSpan(WindowInsetsWrapper insets)
	{
		super(insets);
	}
}
