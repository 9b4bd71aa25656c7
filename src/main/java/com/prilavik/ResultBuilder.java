/*
 * Gathers plain text in pieces and remembers where each styled piece starts. build then copies the
 * text into a SpannableStringBuilder and lays each piece's spans over its range.
 */
package com.prilavik;

import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

class ResultBuilder
{
	private StringBuilder text = new StringBuilder();
	private List<Segment> segments = new ArrayList<>();
	
	SpannableStringBuilder build()
	{
		SpannableStringBuilder styled = new SpannableStringBuilder(text.toString());
		for(Segment segment : segments)
		{
			segment.applyTo(styled);
		}
		return styled;
	}
	
	void append(String text, ParcelableSpan... spans)
	{
		// The start offset is taken before the text is appended; an append with no spans adds text
		// only.
		if(spans != null && spans.length > 0)
			segments.add(new Segment(text, this.text.length(), spans));
		this.text.append(text);
	}
	
	private class Segment
	{
		private final ParcelableSpan[] spans;
		private final String text;
		private final int start;
		
		Segment(String text, int start, ParcelableSpan... spans)
		{
			this.spans = spans;
			this.text = text;
			this.start = start;
		}
		
		void applyTo(SpannableStringBuilder builder)
		{
			if(builder == null)
				return;
			for(ParcelableSpan span : spans)
				builder.setSpan(span, start, start + text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}
}
